/*
 * Runs the rock-paper-scissors game screen. It builds a shared sound pool when the fragment is
 * created and wires the close, mute and help buttons. It releases the sounds when the view is
 * destroyed. Game data, the mute flag and the sound tables live in the companion object, so they
 * are shared by every instance and outlive any single fragment. Closing asks the server to leave
 * the game and removes the fragment only after that call succeeds.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.util.SparseIntArray
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGame
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGameState
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/// 石头剪刀布游戏界面
class RockPaperScissorsFragment : NewBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_rock_pager_scissors
    }

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Each creation rebuilds the sound pool and overwrites the entries in both sound maps.
        initSound(requireContext())
    }

    override fun initView(rootView: View) {
        val close = requireView().findViewById<AppCompatImageView>(R.id.close)
        close.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                gameInfo?.apply {
                    // In the Play state the user must confirm before leaving. The early return
                    // keeps the unconditional leave call below from running.
                    when (gameInfo?.gameState) {
                        RPSGameState.Play -> {
                            ConfirmDialog.showNormalDialog(
                                childFragmentManager,
                                toText(R.string.stjdbtc_gbhblyxswrs)
                            ) {
                                it.dismiss()
                                // The bout ID is read from gameInfo when the user confirms, not
                                // when the button is pressed.
                                getIPost().leaveRPSGame(gameInfo!!.boutId)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : NetResult<Boolean>(this@RockPaperScissorsFragment) {
                                        override fun onSuccess(result: Boolean) {
                                            closeFragment()
                                        }
                                    })
                            }
                            return@onPreventClick
                        }
                        else -> {}
                    }
                }

                // With no gameInfo, or in any state other than Play, the stashed tempGameId is
                // used and no confirmation is shown. The screen stays open if the request fails.
                getIPost().leaveRPSGame(tempGameId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : NetResult<Boolean>(this@RockPaperScissorsFragment) {
                        override fun onSuccess(result: Boolean) {
                            closeFragment()
                        }
                    })

            }
        })

        val mute = requireView().findViewById<AppCompatImageView>(R.id.mute)
        mute.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                // The selected state lets the icon reflect the mute state. It is flipped together
                // with isMute.
                requireView().findViewById<AppCompatImageView>(R.id.mute).isSelected =
                    !requireView().findViewById<AppCompatImageView>(R.id.mute).isSelected
                isMute = !isMute
                // autoPause pauses every active stream, and autoResume resumes the ones it paused.
                if (isMute) soundPool.autoPause()
                else soundPool.autoResume()
            }
        })

        val question = requireView().findViewById<AppCompatImageView>(R.id.question)
        question.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                ConfirmDialog.createInstance(
                    toText(R.string.stjdb_yxjshaobt),
                    toText(R.string.stjdb_yxjshao),
                    hideLeft = true,
                    contentGravity = Gravity.START
                ).show(childFragmentManager)
            }
        })
    }

    /**
     * Allowing state loss keeps the removal from throwing when a network reply arrives after the
     * activity has saved its state.
     */
    private fun closeFragment() {
        activity?.supportFragmentManager?.beginTransaction()
            ?.remove(this)
            ?.commitAllowingStateLoss()

        // Also hides the activity's container view so no empty area is left behind.
        activity?.findViewById<View>(R.id.rockPaperScissors)?.apply { hide() }
    }

    override fun monDestroyView() {
        // Sounds are freed before the base class tears down the view.
        unInitSound()
        super.monDestroyView()
    }

    companion object {
        /**
         * Used as the leave-game ID when gameInfo is null or not in the Play state.
         */
        var tempGameId = 0L // 暂存一个gameId
        var gameInfo: RPSGame? = null
        var gameDurt: Int = 5 // 默认5s
        private lateinit var soundPool: SoundPool
        private var isMute: Boolean = false
        /**
         * Keys are the sample IDs returned by load. A value is 0 until that sample finishes
         * loading and then equals the key, so a nonzero value marks a playable sample.
         */
        private var soundMap = SparseIntArray(4)
        /**
         * Maps a raw resource ID to the sample ID that load returned for it.
         */
        private var nameToId = HashMap<Int, Int>(4)

        private fun initSound(context: Context) {
            val attr: AudioAttributes = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build()
            // With one stream, only one effect sounds at a time.
            soundPool = SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attr).build()

            val minFailSoundId = soundPool.load(context, R.raw.rps_min_fail, 1)
            soundMap.put(minFailSoundId, 0)
            nameToId[R.raw.rps_min_fail] = minFailSoundId

            val minWinSoundId = soundPool.load(context, R.raw.rps_min_wine, 1)
            soundMap.put(minWinSoundId, 0)
            nameToId[R.raw.rps_min_wine] = minWinSoundId

            val failSoundId = soundPool.load(context, R.raw.rps_fail, 1)
            soundMap.put(failSoundId, 0)
            nameToId[R.raw.rps_fail] = failSoundId

            val winSoundId = soundPool.load(context, R.raw.rps_wine, 1)
            soundMap.put(winSoundId, 0)
            nameToId[R.raw.rps_wine] = winSoundId

            // Marks a sample ready. For example, if load returned 3, soundMap holds 3→0 until
            // loading completes and 3→3 afterwards.
            soundPool.setOnLoadCompleteListener { _, sampleId, _ -> soundMap.put(sampleId, sampleId) }
        }

        private fun unInitSound() {
            // The lateinit check keeps release from throwing if initSound never ran.
            if (this@Companion::soundPool.isInitialized) {
                // 判断 soundPool 是否不为null
                for (i in 0 until soundMap.size()) {
                    val soundId = soundMap.valueAt(i)
                    // Only samples that finished loading are unloaded.
                    if (soundId != 0) {
                        soundPool.unload(soundId)
                    }
                }
                soundPool.release()
            }
        }

        fun play(rawId: Int) {
            if (isMute) return
            // Throws if rawId is not one of the four resources registered in initSound. A call
            // made before that sample has loaded finds 0 and plays nothing.
            val soundId = soundMap.get(nameToId[rawId]!!)
            if (soundId != 0) {
                // Plays at full left and right volume with priority 1, no loop and normal rate.
                soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f)
            }
        }
    }

}
