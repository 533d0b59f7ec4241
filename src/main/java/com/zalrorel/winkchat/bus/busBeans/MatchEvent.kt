/*
 * An empty MainHomeTabChangedEvent subtype with no fields of its own.
 */
package com.zalrorel.winkchat.bus.busBeans

class MatchEvent : MainHomeTabChangedEvent(){

}
