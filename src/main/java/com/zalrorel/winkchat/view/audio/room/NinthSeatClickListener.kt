/*
 * Routes a tap on seats[9] of the room to the activity. It checks, in order, for a missing room
 * manager, a locked seat and an empty seat, and otherwise treats the tap as an avatar click.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View

import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager

class NinthSeatClickListener (v: View, time: Int, private val interval :Int, private val activity: AudienceAudioRoomActivity) :
    OnPreventRepeatedClickListener(interval) {
    override fun onPreventClick(v: View?) {
        if (v == null) {
            uploadNullPointerException()
        }
        if (RoomInfoManager.getInstance()==null){
            activity.finish();
            return;
        }
        val microListBean = RoomInfoManager.getInstance()?.roomData?.seats?.get(9);
        // The seat list is read at index 9, but in both the locked and the empty case the activity
        // receives 8.
        if (microListBean!=null && microListBean.locked){
            activity.doOnLockedMicClick(8);
            return;
        }
        val userId:String = RoomInfoManager.getInstance()?.roomData?.seats?.get(9)?.user?.id?:""
        if (userId==""){
            activity.doOnEmptyMicrClick(8)
        }else{
            activity.onAvatarClick(RoomInfoManager.getInstance().roomData.seats[9].user!!.id);
        }
    }
}
