/*
 * A marker class with no fields, so every instance carries identical information.
 */
package com.zalrorel.winkchat.bus.busBeans

class SongDownloadSuccessEvent {
}
