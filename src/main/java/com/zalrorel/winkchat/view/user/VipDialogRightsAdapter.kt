/*
 * Binds each VIP rights item to a grid cell with its level label, its icon and a background tint
 * chosen by position. Tapping a cell hides the icon and plays an SVGA entrance animation. The
 * animation's URL comes from a local lookup by effect id, or else from the item's effect URL. A
 * formatted app-name line is drawn into the animation's vipPlayerName text slot. The icon comes
 * back when the animation finishes, when no URL is found or when decoding fails.
 */
package com.zalrorel.winkchat.view.user

import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.VIPDataBean
import com.zalrorel.winkchat.utils.SVGAnimationUtils
import com.zalrorel.winkchat.utils.extend.isShow
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toText
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity

import java.net.URL
import kotlinx.android.synthetic.main.item_vip_dialog_rv2.*

class VipDialogRightsAdapter(private val list: List<VIPDataBean.Rights.Items?>, private val layoutId: Int, private val showDialog: VIPActivity) : BaseAdapterOneType<VIPDataBean.Rights.Items>(list, layoutId) {
    override fun setData(v: ViewFind, b: VIPDataBean.Rights.Items?, i: Int,h: BaseLtViewHolder) {
        v.tvDialog2VIPName.text = "VIP${b?.vip_lvl}"
        v.ivDialog2.loadUrlNew(b?.icon, false)
        // Positions 0 to 3 each get their own tint; position 4 and later all share the last tint.
        when (i) {
            0 -> v.ivDialog2Back.setBackgroundColor(toColor("#D6F7FF"))
            1 -> v.ivDialog2Back.setBackgroundColor(toColor("#E1E4FF"))
            2 -> v.ivDialog2Back.setBackgroundColor(toColor("#FFE7F8"))
            3 -> v.ivDialog2Back.setBackgroundColor(toColor("#FFEBE6"))
            else -> v.ivDialog2Back.setBackgroundColor(toColor("#FFE8FE"))
        }

        // A tap while the animation view is already showing returns early, so a second decode
        // cannot start over a running one.
        setViewClick(h) { position ->
            if (v.sivDialog2.isShow) return@setViewClick
            // the clicked item is taken from the adapter list by its position
            val items = list[position]
            // The text is formatted here, before the asynchronous decode, so the parse callback
            // only reads the finished string.
            val memberInDesc = R.string.Live_EnterChatRoomMsg.toText().format(showDialog.getString(R.string.App_AppName))
            v.sivDialog2.isShow = true
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the cell does
            // not change size while the animation plays.
            v.ivDialog2.visibility = View.INVISIBLE
            v.sivDialog2.callback = object : SVGACallback {
                override fun onPause() {
                }

                override fun onFinished() {
                    v.sivDialog2.isShow = false
                    v.ivDialog2.isShow = true
                }

                // Stopping on the first repeat limits the entrance effect to a single play.
                override fun onRepeat() {
                    v.sivDialog2.stopAnimation()
                }

                override fun onStep(frame: Int, percentage: Double) {
                }
            }
            // A missing effect id becomes -1 for the lookup. The item's own effect URL is used
            // only when the lookup returns null.
            val url = SVGAnimationUtils.getEntranceSVGAnimById(items?.effect_id?.toInt() ?: -1) ?: items?.effect
            if (url.isNullOrEmpty()) {
                v.sivDialog2.isShow = false
                v.ivDialog2.isShow = true
                return@setViewClick
            }
            // The parse completion callbacks below are the only place the icon is restored once a
            // URL has been found.
            SVGAParser(showDialog).decodeFromURL(URL(url ?: ""), object : SVGAParser.ParseCompletion {
                override fun onError() {
                    v.sivDialog2.isShow = false
                    v.ivDialog2.isShow = true
                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    val nameTextPaint = TextPaint()
                    nameTextPaint.color = Color.WHITE
                    nameTextPaint.textSize = 45F
                    nameTextPaint.textAlign = Paint.Align.LEFT
                    // StaticLayout.Builder exists only from API 23, so older releases use the
                    // constructor. Both wrap the text at a width of 570 px.
                    val getNameText = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        StaticLayout.Builder.obtain(memberInDesc, 0, memberInDesc.length, nameTextPaint, 570).build()
                    } else {
                        StaticLayout(memberInDesc, nameTextPaint, 570, Layout.Alignment.ALIGN_NORMAL, 0f, 0f, false)
                    }
                    // The text layout is bound to the element keyed vipPlayerName in the decoded
                    // animation.
                    dynamicEntity.setDynamicText(getNameText, "vipPlayerName")
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    v.sivDialog2.setImageDrawable(drawable)
                    v.sivDialog2.startAnimation()
                }
            })
        }
    }

}
