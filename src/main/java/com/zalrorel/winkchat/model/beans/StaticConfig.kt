/*
 * Holds the app's static configuration as nullable, mutable fields: level icons, chat tips, gifts,
 * shop goods and classes, red packets, report reasons, tags, sponsors, fudais, sign-in days and
 * chat bubbles. One process-wide instance sits in the companion's `get` field, and getFuDaiWithId
 * looks things up through it. FamilyConfig and BubbleItem are nested holders for family level
 * icons and bubble artwork.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean
import com.zalrorel.winkchat.model.beans.mall.ShopClassBean

class StaticConfig {
    var charmlv_icons: List<Config.result.LvlBean>? = null//魅力等级
    var chat_tips: ArrayList<ChatTip>? = null//聊天提示
    var coinlv_icons: List<Config.result.LvlBean>? = null//财富等级
    var effects: List<Config.AnimationEffect>? = null
    var gifassets: Config.result.GifassetsBean? = null
    var gifts: List<Gift>? = null//礼物
    var items: List<MallGoodsConfigBean>? = null//商品
    var item_types: List<GoodsTypeConfig>? = null
    var item_class: List<ShopClassBean>? = null
    var open_push: Config.OpenPushBean? = null
    var redpacket: RedpacketConfig? = null
    var report_reason: List<Config.result.ReportReasonBean>? = null
    var room: Config.result.RoomBean? = null
    var tags: List<Tag>? = null

    var sponsors: List<Sponsor>? = null
    var rank_rule: String? = null
    var fudais: List<Fudai>? = null
    var sign_days: List<Config.result.SignItem>? = null
    var bubbles: List<BubbleItem>? = null//气泡
    /**
     * Unlike the other fields, this map is non-null and starts empty.
     */
    var bubbleMap: HashMap<Int, BubbleItem> = hashMapOf()

    class BubbleItem(
        var bottom_left: BubbleSvga? = null,
        var bottom_right: BubbleSvga? = null,
        var item_id: Int = 0,
        var middle: Middle? = null,
        var top_left: BubbleSvga? = null,
        var top_right: BubbleSvga? = null
    ) {
        class BubbleSvga(
            var duration: Int = 0,
            var hash: String? = null,
            var id: Int = 0,
            var preview_url: String? = null,
            var url: String? = null
        )
        class Middle(
            var big_url: String? = null,
            var h: Int = 0,
            var hash: String? = null,
            var id: Int = 0,
            var small_url: String? = null,
            var w: Int = 0
        )
    }

    /**
     * For example, level 1 reads index 0, while level 0 or a level beyond the list gives null
     * through getOrNull, as does a null list.
     */
    class FamilyConfig(var level_icon: List<String>? = null) {
        // level is 1-based
        fun getLevelIcon(level: Int) = level_icon?.getOrNull(level - 1)
    }

    companion object {

        /**
         * Stays null until some caller assigns it, and every lookup in the companion reads through
         * it.
         */
        @JvmField
        var get: StaticConfig? = null

        @JvmStatic
        fun getFuDaiWithId(id: Int): Fudai? {
            // Returns null when there is no instance, no fudais list or no matching id, and with
            // duplicate ids the first entry wins.
            return get?.fudais?.firstOrNull { id == it.id }
        }
    }

    /**
     * Adds no members of its own, so each Fudai carries only what Gift defines.
     */
    class Fudai : Gift()
}
