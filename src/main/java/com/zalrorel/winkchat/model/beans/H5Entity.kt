/*
 * Holds an optional title, icon URL and H5 link, all defaulting to null.
 */
package com.zalrorel.winkchat.model.beans

class H5Entity (
        //运营配置的标题
        var name: String?= null,
        //图标地址
        var icon_url: String? = null,
        //h5跳转链接
        var h5_url: String? = null) {
}
