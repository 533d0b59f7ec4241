/*
 * Mutable holder of a coin amount and a nullable list of Items, each with a name and an effect.
 */
package com.zalrorel.winkchat.model.beans

class VIPSpeedBean(var need_coin:Int = 0, var items: List<Items>? = null) {
    class Items(var name: String? = null, var effect: String? = null)
}
