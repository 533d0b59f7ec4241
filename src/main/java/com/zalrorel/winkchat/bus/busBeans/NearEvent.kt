/*
 * An empty MainHomeTabChangedEvent subtype, so a check against that supertype also matches it.
 */
package com.zalrorel.winkchat.bus.busBeans

class NearEvent : MainHomeTabChangedEvent(){

}
