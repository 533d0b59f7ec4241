/*
 * A marker class with no fields or behaviour of its own.
 */
package com.zalrorel.winkchat.bus.busBeans

class ConfigUpdatedEvent {
}
