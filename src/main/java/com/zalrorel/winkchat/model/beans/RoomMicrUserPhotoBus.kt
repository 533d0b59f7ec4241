/*
 * Holds a photo string and an id string together as one immutable value.
 */
package com.zalrorel.winkchat.model.beans

class RoomMicrUserPhotoBus(val photo:String,val id:String) {
}
