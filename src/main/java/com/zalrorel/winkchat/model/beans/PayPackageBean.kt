/*
 * Holds a pay-package payload: a flag for whether a package exists and the nullable package with
 * its image, currency and item lists, and day counts.
 */
package com.zalrorel.winkchat.model.beans

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor
 * for each of these classes.
 */
class PayPackageBean(
    var exist: Boolean = false,
    var pack: Pack? = null
) {
    class Pack(
        var ad_img: AdImg? = null,
        var and_order_id: String? = null,
        var ccys: List<Ccy?>? = null,
        var id: Int = 0,
        var ios_order_id: String? = null,
        var items: List<Item?>? = null,
        var name: String? = null,
        var off_value: String? = null,
        var vip_days: Int = 0
    ) {
        class AdImg(
            var big_url: String? = null,
            var h: Int = 0,
            var hash: String? = null,
            var id: Int = 0,
            var small_url: String? = null,
            var w: Int = 0
        )

        class Ccy(
            var amount: Int = 0,
            var kind: Int = 0
        )

        class Item(
            var amount: Int = 0,
            var durt_day: Int = 0,
            var id: Int = 0
        )
    }
}
