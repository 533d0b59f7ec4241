package com.zalrorel.winkchat.view.web.bean

/**
 * The menu item a page puts at the right of the title bar (H5 "addRightPageItem"): an icon or a
 * title, and the script to run in the page when it is tapped.
 */
class RightMenu {
    var icon: String? = null
    var title: String? = null
    var callBack: String? = null
}
