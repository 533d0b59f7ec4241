/*
 * Mutable tree of VIP values: the level, day and experience progress with the amounts needed for
 * the next level, display colors and a background image, started_at and expired_at, and a list of
 * Rights, each holding its own Items.
 */
package com.zalrorel.winkchat.model.beans

class VIPDataBean {
    var vip_lvl = 0
    var curr_lvl_day = 0
    var curr_lvl_exp = 0
    var lvl_up_need_day = 0
    var lvl_up_need_exp = 0
    var is_vip = false
    var bg_img_url: String? = null
    var font_color = 0
    var progress_color = 0
    var started_at = 0
    var expired_at = 0
    /**
     * Defaults to null, not an empty list, so readers must handle both cases.
     */
    var rights: List<Rights>? = null

    class Rights {
        var type = 0
        var title: String? = null
        var desc: String? = null
        var icon: String? = null
        var items: List<Items>? = null
        // Time left of this right, in seconds.
        var end_time: String? = null

        class Items {
            var vip_lvl = 0
            var icon: String? = null
            var effect_id: Long = 0
            var effect: String? = null
        }
    }
}
