/*
 * Mutable holder of new and old levels, a result flag, an svgaId and an up_effect string.
 */
package com.zalrorel.winkchat.model.beans

class VIPSpeedupConfirmBean(var new_lv: Int = 0, var old_lv: Int = 0,
                            var result: Boolean = false, var svgaId:Int = 0,
                            var up_effect: String? = null)
