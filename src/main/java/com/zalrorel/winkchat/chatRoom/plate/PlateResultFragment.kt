/*
 * Shows the result of a plate game round: the prize amount, the winner's name, VIP, coin-level and
 * charm-level badges, and an SVGA animation with the winner's avatar. initView reads the round
 * from PlateGameFragment.turnData and the winner from the "winer" argument. When there is no round
 * data, it closes the game fragment and stops. The animation is decoded from assets, and
 * SvgaParseCallback then loads the avatar and plays it.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.JoinPlayer
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.opensource.svgaplayer.SVGAParser
import com.tencent.bugly.crashreport.CrashReport

class PlateResultFragment : NewBaseFragment() {
    /**
     * The winner arrives as a parcelable under "winer" and is read once, on first use; it throws
     * if the argument is missing.
     */
    val winer by lazy { requireArguments().getParcelable<JoinPlayer>("winer")!! }
    private val svgaParse by lazy { SVGAParser(requireContext()) }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // Without round data there is nothing to show, so the game fragment tagged
        // "audioRoomGameLayout" is closed instead.
        if (PlateGameFragment.turnData == null) {
            activity?.supportFragmentManager?.findFragmentByTag("audioRoomGameLayout")
                ?.let {
                    (it as? PlateGameFragment)?.close()
                }
            return
        }
        // Prize pool of all players, minus the room's fee share
        requireView().findViewById<TextView>(R.id.jbValue).text =
            (PlateGameFragment.turnData!!.ante * PlateGameFragment.turnData!!.players.size * (1 - Config.getConfigValue()!!.room!!.turn_fee_ratio)).toInt()
                .toString()


        winer.apply {
            requireView().findViewById<ConstraintLayout>(R.id.nickInfo).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.nickName).text = name
            requireView().findViewById<TextView>(R.id.nickName).setTextColor(Color.WHITE)

            val tiv1 = requireView().findViewById<ImageView>(R.id.tiv1)
            val tiv2 = requireView().findViewById<ImageView>(R.id.tiv2)
            val tiv3 = requireView().findViewById<ImageView>(R.id.tiv3)

            val coinLevel = coinlv
            val charmLevel = charmlv
            // vipSrc stays 0 unless the player is VIP with a level from 1 to 5, and 0 hides the
            // VIP badge below.
            var vipSrc = 0
            if (vip) {
                when (viplvl) {
                    1 -> vipSrc = R.mipmap.img_vip1
                    2 -> vipSrc = R.mipmap.img_vip22
                    3 -> vipSrc = R.mipmap.img_vip3
                    4 -> vipSrc = R.mipmap.img_vip4
                    5 -> vipSrc = R.mipmap.img_vip5
                }
            }

            if (vipSrc > 0) {
                tiv1.visibility = View.VISIBLE
                tiv1.setImageResource(vipSrc)
            } else {
                tiv1.visibility = View.GONE
            }

            val coinLevelRes = UserInfoView.getCoinLevelIcon(coinLevel)
            val charmLevelRes = UserInfoView.getCharmLevelIcon(charmLevel)
            // The coin badge shows only when a level entry with an icon exists. Its text is the
            // numeric level on a background built from the entry's bgc, and a failure there is
            // reported to CrashReport rather than thrown.
            if (coinLevelRes != null && coinLevelRes.icon != null) {
                tiv2.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.ttv2).visibility = View.VISIBLE
                tiv2.loadUrlNew(coinLevelRes!!.icon.small_url)
                try {
                    requireView().findViewById<TextView>(R.id.ttv2).text =
                        "${coinLevel}" ?: ""
                    requireView().findViewById<TextView>(R.id.ttv2)
                        .setBackgroundEx("#" + coinLevelRes!!.bgc + "-1")
                } catch (e: Throwable) {
                    CrashReport.postCatchedException(e)
                }
            } else {
                tiv2.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.ttv2).visibility = View.GONE
            }

            // Same pattern as the coin badge, applied to the charm level.
            if (charmLevelRes != null && charmLevelRes!!.icon != null) {
                tiv3.visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.ttv3).visibility = View.VISIBLE
                tiv3.loadUrlNew(charmLevelRes!!.icon.small_url)
                try {
                    requireView().findViewById<TextView>(R.id.ttv3).text =
                        "${charmLevel}" ?: ""
                    requireView().findViewById<TextView>(R.id.ttv3)
                        .setBackgroundEx("#" + charmLevelRes!!.bgc + "-1")
                } catch (e: Throwable) {
                    CrashReport.postCatchedException(e)
                }
            } else {
                tiv3.visibility = View.GONE
                requireView().findViewById<TextView>(R.id.ttv3).visibility = View.GONE
            }

        }

        // Decoding runs asynchronously, and SvgaParseCallback picks up the result to load the
        // avatar and start playback.
        svgaParse.decodeFromAssets(
            "plate_win_avatar.svga",
            SvgaParseCallback(this@PlateResultFragment)
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_plate_result
    }

}
