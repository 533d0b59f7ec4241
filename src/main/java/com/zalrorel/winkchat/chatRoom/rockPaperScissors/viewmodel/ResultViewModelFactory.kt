/*
 * Builds ResultViewModel from the argument Bundle: meWinner may be null, score must be present or
 * the !! throws, and getLong gives 0 for a missing id. Any other requested class throws
 * IllegalArgumentException.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ResultViewModelFactory(val argument: Bundle) : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(ResultViewModel::class.java)) {
            val winner:String?=argument.getString("meWinner")
            val score:String=argument.getString("score")!!
            val id=argument.getLong("id")
            @Suppress("UNCHECKED_CAST")
            return ResultViewModel(winner,score,id) as T
        }
        throw IllegalArgumentException("ViewModel class error")
    }

}
