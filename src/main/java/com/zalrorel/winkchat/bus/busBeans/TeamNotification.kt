/*
 * Holds a teamId string and an IMMessage, both read-only and set at construction.
 */
package com.zalrorel.winkchat.bus.busBeans

import com.netease.nimlib.sdk.msg.model.IMMessage

class TeamNotification(val teamId:String,val imMessage:IMMessage){

}
