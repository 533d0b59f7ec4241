/*
 * Immutable holder of the string tar and the integer typ, which defaults to 0.
 */
package com.zalrorel.winkchat.model.beans

class TestNetBean(val tar: String,val typ:Int = 0)
