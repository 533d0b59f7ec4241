/*
 * Another empty MainHomeTabChangedEvent subtype, told apart only by its class.
 */
package com.zalrorel.winkchat.bus.busBeans

class MineEvent: MainHomeTabChangedEvent(){

}
