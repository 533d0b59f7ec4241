/*
 * Fills the CP section of UserInfoActivity from a CPStatesBean network result. On success it shows
 * the partner avatar, the intimacy value and a ring animation picked from the config item map, and
 * makes the section open LoveSpaceActivity. On error code -4 it switches to an empty layout whose
 * text depends on isSelf, plays a default ring animation from assets, and makes the section open
 * SendRingActivity instead. Other error codes go to the base NetResult handling. Every view is
 * reached through the activity passed in, so both callbacks act on that activity's layout.
 */
package com.zalrorel.winkchat.view.user

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cp.CPStatesBean
import com.zalrorel.winkchat.cp.LoveSpaceActivity
import com.zalrorel.winkchat.cp.SendRingActivity
import com.zalrorel.winkchat.manager.SvgaCacheManager
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import kotlinx.android.synthetic.main.activity_user_info.*

class CpDataResult(private val activity: UserInfoActivity, observer: INetObserver?): NetResult<CPStatesBean>(observer) {
    // Shows the filled CP layout, with the ring, labels and partner head visible and the empty
    // text hidden; this is the reverse of the -4 branch in onError.
    override fun onSuccess(bean: CPStatesBean) {
        activity.cp.visibility = View.VISIBLE
        activity.iv_ring.visibility = View.VISIBLE
        activity.tv_q.visibility = View.VISIBLE
        activity.tv_qinmidu.visibility = View.VISIBLE
        activity.cp_empty.visibility = View.GONE

        activity.iv_head_cp.visibility = View.VISIBLE
        // If peer or its photo is null, loadUrl receives null as the URL.
        activity.iv_head_cp.loadUrl(bean.peer?.photo?.small_url)
        activity.head_ring.visibility = View.VISIBLE
        // Intimacy is shown as its plain number, so 120 becomes "120".
        activity.tv_qinmidu.text = bean.intimacy.toString()

        val config = Config.getConfig()
        // The ring is found by ring_id in the config item map. If the config result, the map or
        // the entry is missing, nothing is loaded and iv_ring keeps what it already showed.
        config.result?.itemMap?.get(bean.ring_id)?.apply {
            // Only items of type 1 with a non-empty video URL get an animation, and the isEmpty
            // check is what keeps the !! below from throwing.
            if(type == 1 && !TextUtils.isEmpty(video?.url) ){
                //戒指动画SVGA
                SvgaCacheManager.getVideo(video?.url!!, object : SvgaCacheManager.onSvgaListener{
                    override fun onSuccess(value: SVGAVideoEntity, index: Int) {
                        activity?.iv_ring?.let { it.setVideoItem(value) }
                        activity?.iv_ring?.startAnimation()
                    }

                    // A failed load is ignored, so iv_ring gets no new animation.
                    override fun onFailed() {
                    }
                })
            }
        }
        // The click listener is set again on each result, so the latest result decides whether a
        // tap opens the love space or the send-ring page; 500 is the interval handed to
        // OnPreventRepeatedClickListener.
        activity.cp.setOnClickListener(object :
            OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // Started for a result, so the outcome comes back to UserInfoActivity under
                // REQUEST_LOVE_SPACE.
                activity.startActivityForResult(
                    Intent(
                        activity,
                        LoveSpaceActivity::class.java
                    ).putExtra("userId",activity.curAccount), UserInfoActivity.REQUEST_LOVE_SPACE)
            }
        })
    }

    // Returns true only for code -4, after drawing the empty layout; any other code is passed to
    // NetResult.onError and the method returns false.
    override fun onError(code: Int, t: Throwable): Boolean {
        if (code == -4){
            activity.cp.visibility = View.VISIBLE
            activity.iv_ring.visibility = View.VISIBLE
            activity.tv_q.visibility = View.GONE
            activity.tv_qinmidu.visibility = View.GONE
            activity.cp_empty.visibility = View.VISIBLE
            // CP_MyCp is shown on the user's own page and CP_OtherCp on anyone else's.
            activity.cp_empty.text =
                if(activity.isSelf)
                    activity.getString(R.string.CP_MyCp)
                else
                    activity.getString(R.string.CP_OtherCp)
            activity.iv_head_cp.visibility = View.GONE
            activity.head_ring.visibility = View.GONE
            activity.cp.setOnClickListener(object :
                OnPreventRepeatedClickListener(500){
                override fun onPreventClick(v: View?) {
                    if (v == null) uploadNullPointerException()
                    // Passes isSelf and the viewed account as extras to SendRingActivity.
                    activity.startActivity(Intent(activity,SendRingActivity::class.java)
                        .putExtra("isSelf",activity.isSelf).putExtra("userId",activity.curAccount))
                }
            })
            //默认cp动画
            val parser = SVGAParser(activity.mContext)
            // Plays the bundled default_ring.svga, and falls back to the static img_ring image if
            // the file can't be parsed.
            parser.decodeFromAssets("default_ring.svga", object : SVGAParser.ParseCompletion{
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    activity?.iv_ring?.let { it.setVideoItem(videoItem) }
                    activity?.iv_ring?.startAnimation()
                }

                override fun onError() {
                    activity.iv_ring.setImageResource(R.mipmap.img_ring)
                }

            })
            return true
        } else {
            super.onError(code, t)
            return false
        }
    }
}
