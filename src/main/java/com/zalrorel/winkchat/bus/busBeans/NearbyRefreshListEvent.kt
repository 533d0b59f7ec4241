/*
 * A field-free marker class: its type is the whole message.
 */
package com.zalrorel.winkchat.bus.busBeans

class NearbyRefreshListEvent {

}
