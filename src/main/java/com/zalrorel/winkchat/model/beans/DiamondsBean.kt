/*
 * Mutable holder for a diamond count that starts at 0.
 */
package com.zalrorel.winkchat.model.beans

class DiamondsBean {

    var diamonds: Int = 0
}
