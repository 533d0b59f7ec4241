/*
 * Binds each microphone seat in a room's seat grid from a MicrListBean: the role tag, the avatar
 * frame and team colour, the speaking ripple colour, the name and mute icon, and an optional charm
 * counter. The owning list view hands over the seat list, and convert2 runs for a row on every
 * bind or notify. It resolves the seat state in priority order: locked first, then empty, then
 * occupied. Two flags shared with the owning view steer binding: isShowCharm shows or hides the
 * counter, and isShowTeamPkOvalBg turns team colours on or off. Each bind also caches its charm
 * TextView by seat number, so charm updates can reach that view without a full rebind.
 */
package com.zalrorel.winkchat.chatRoom

import android.os.Build
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.opensource.svgaplayer.SVGAImageView

class MicroListAdapter(list: List<MicrListBean>) : BaseQuickAdapter2<MicrListBean, BaseViewHolder>(
    R.layout.item_micr, list) {
    /**
     * Read on every bind; this property has no custom setter, so whoever changes it must also
     * trigger a rebind for the change to show.
     */
    var isShowCharm = false
    var isShowTeamPkOvalBg = false
        set(isShow) {
            // Storing the flag and then rebinding every row makes all avatars switch their team
            // colour together.
            field = isShow
            notifyDataSetChanged()
        }

    /**
     * Maps seat number (layout position plus one) to the charm TextView last bound at that seat;
     * the list view's setCharm reads it to update a single counter in place.
     */
    val tvCharms: SparseArray<TextView> = SparseArray<TextView>()
    override fun convert2(helper: BaseViewHolder, item: MicrListBean) {
        val ivHead = helper.getView<HeaderView>(R.id.iv_head)
        // translationZ exists only from API 21, so the avatar frame is lifted above
        // default-elevation siblings there and left alone on older devices.
        if (Build.VERSION.SDK_INT >= 21) {
            ivHead.frameView.translationZ = 1f
        }
        val seatRoundShape = helper.getView<View>(R.id.seatRoundShape)
        val seatTag = helper.getView<TextView>(R.id.seatTag)
        val bossSvga = helper.getView<SVGAImageView>(R.id.bossSvga)
        // tag_id 1 gives the boss look with the animated SVGA, 2 gives the host look without
        // animation, and 0 hides both the tag and the animation.
        when (item.tag_id) {
            1 -> {
                seatRoundShape.setBackgroundResource(R.drawable.room_avatar_shape_ffd642)
                seatTag.text = mContext.getString(R.string.Live_Boss)
                seatTag.setBackgroundResource(R.mipmap.room_seat_boss_tag)
                seatTag.visibility = View.VISIBLE
                bossSvga.visibility = View.VISIBLE
                bossSvga.startAnimation()
            }
            2 -> {
                seatRoundShape.setBackgroundResource(R.drawable.room_avatar_shape_72e0ff)
                seatTag.text = mContext.getString(R.string.Live_Host)
                seatTag.visibility = View.VISIBLE
                seatTag.setBackgroundResource(R.mipmap.room_seat_manager_tag)
                bossSvga.visibility = View.INVISIBLE
            }
            0 -> {
                seatTag.visibility = View.INVISIBLE
                bossSvga.visibility = View.INVISIBLE
            }
        }
        ivHead.relationTagView(seatRoundShape, item.tag_id)
        val micRipple = helper.getView<WaveView2>(R.id.ripple)
        // An empty seat or any gender other than 2 gets the blue ripple; only gender 2 gets the
        // other colour.
        val isMaleAvatar = if (item.user != null) item.user!!.gender != 2 else true
        micRipple.setColorIsBlue(isMaleAvatar)
        // Locked is checked before the occupant, so a locked seat shows the lock icon and no
        // ripple even when a user is set.
        if (item.locked) {
            ivHead.setImageRes(R.mipmap.icon_lockmic)
            helper.setText(R.id.tv_name, mContext.getString(R.string.Live_LockMic))
            helper.setVisible(R.id.tv_name, true)
            helper.setVisible(R.id.iv_no_say, false)
            micRipple.clear()
            bossSvga.visibility = View.INVISIBLE
        } else if (item.user == null) {
            ivHead.setImageRes(R.mipmap.icon_emptymic)
            helper.setText(R.id.tv_name, mContext.getString(R.string.Live_JoinMic))
            helper.setVisible(R.id.iv_no_say, false)
            micRipple.clear()
            ivHead.ovalBg.visibility = View.INVISIBLE
        } else {
            helper.setText(R.id.tv_name, item.user?.name)
            helper.setTextColor(
                R.id.tv_name,
                mContext.resources.getColor(if (item.user != null && item.user!!.vip) R.color.color_FFAD00 else R.color.rank_white)
            )
            // Both mute codes 1 and 2 show the same icon; any other value hides it.
            helper.setVisible(R.id.iv_no_say, (item.muted == 1 || item.muted == 2))
            val smallUrl = item.user?.photo?.small_url ?: ""
            ivHead.setHeadUrl(smallUrl)
            // With the ring cleared, only VIP users get a frame, taken from effect_map.avatar or 0
            // when that is absent.
            if (item.isClearHeadRing) {
                ivHead.clearHeadRing()
                if (item.user != null && item.user!!.vip) {
                    ivHead.setFrameUrl(
                        if (item.user?.effect_map?.avatar == null) 0 else item.user?.effect_map?.avatar!!
                    )
                }
            } else {
                // Otherwise a non-empty headRingUrl takes priority over the effect_map avatar
                // frame.
                if (!TextUtils.isEmpty(item.user?.headRingUrl)) {
                    ivHead.setFrameUrl(if (item.user?.headRingUrl == null) "" else item.user?.headRingUrl!!)
                } else {
                    ivHead.setFrameUrl(if (item.user?.effect_map?.avatar == null) 0 else item.user?.effect_map?.avatar!!)
                }
            }
            ivHead.ovalBg.visibility = View.VISIBLE
            if (isShowTeamPkOvalBg) {
                ivHead.setTeam(item.user?.team  ?: 0)
            } else {
                ivHead.setTeam(0)
            }

            bossSvga.visibility = View.INVISIBLE
        }
        val tvCharm = helper.getView<TextView>(R.id.tvCharm)
        tvCharm.setBackground(
            ContextCompat.getDrawable(
                mContext,
                if (LanguageManager.isLTR(mContext)) {
                    R.drawable.charm_text_bg
                } else {
                    R.drawable.charm_text_bg1
                }
            )
        )
        if (isShowCharm) {
            tvCharm.text = transformation(item.charm)
            helper.setVisible(R.id.flCharm, true)
        } else {
            helper.setVisible(R.id.flCharm, false)
        }
        // Keyed by seat number, which starts at 1
        tvCharms.put(helper.layoutPosition + 1, tvCharm)
    }

    /**
     * Values below 1000 are shown as they are; larger values are truncated to hundreds, with a
     * point inserted before the last digit, e.g. 1234 → 12 → "1.2k" and 12345 → 123 → "12.3k";
     * there is no rounding, so 1999 gives "1.9k".
     */
    fun transformation(charm: Int): String {
        if (charm < 1000) {
            return charm.toString()
        }
        val result = (charm / 100).toString()
        return StringBuilder(result).insert(result.length - 1, ".").append("k").toString()
    }
}
