package com.zalrorel.winkchat.view.web.bean

/**
 * What a page asks to share (H5 "openViewSharePop"): picture, link, title and description.
 */
class ShareInfo {
    var iconUrl: String? = null
    var linkUrl: String? = null
    var title: String? = null
    var desc: String? = null
}
