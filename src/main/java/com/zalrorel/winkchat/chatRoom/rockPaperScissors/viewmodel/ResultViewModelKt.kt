/*
 * Provides the resultToSvga data binding adapter, which picks an animation name from the winner id
 * and shows it. A null or empty winner selects rps_pj with no sound, another user's id plays the
 * fail sound and animation, and the current user's id plays the win sound and animation.
 */
@file:JvmName("ResultViewModelKt")
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel

import androidx.databinding.BindingAdapter
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.RockPaperScissorsFragment
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.showSvga
import com.opensource.svgaplayer.SVGAImageView

@BindingAdapter("resultToSvga")
fun resultToSvga(view:SVGAImageView,winner:String?){
    // The sound is started as a side effect of choosing the name, before the animation is shown.
    val name=if (winner == null || winner.isEmpty()){
        "rps_pj"
    }else if(!UserManager.getInstance().isMe(winner)){
        //代表我败了
        RockPaperScissorsFragment.play(R.raw.rps_fail)
        "rps_fail"
    }else{
        RockPaperScissorsFragment.play(R.raw.rps_wine)
        "rps_wine"
    }

    view.showSvga(name,999)
}
