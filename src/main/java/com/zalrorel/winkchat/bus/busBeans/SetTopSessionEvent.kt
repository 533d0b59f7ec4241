/*
 * An empty marker class that carries no state beyond its type.
 */
package com.zalrorel.winkchat.bus.busBeans

class SetTopSessionEvent {

}
