/*
 * An empty marker class: its type is its only information.
 */
package com.zalrorel.winkchat.bus.busBeans

class ChargeSuccessEvent {

}
