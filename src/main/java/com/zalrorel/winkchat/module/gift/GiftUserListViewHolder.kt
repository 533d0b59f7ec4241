/*
 * Binds one recipient row in a gift user list, showing avatar, name and a seat badge, and tracking
 * whether the user is picked. setData is the entry point on each bind: it stores the user and
 * position, sets the badge from MicrUserInfo.position, then takes one of two modes. In single mode
 * the user is forced selected and a name TextView is added beside the avatar. Otherwise a click
 * toggles MicrUserInfo.isSelect and setSelect restyles the row. Each toggle, and each single-mode
 * bind, calls selectChange so the owner can react to the new selection.
 */
package com.zalrorel.winkchat.module.gift

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.MicrUserInfo
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toColor
import com.zalrorel.winkchat.utils.extend.toDimenInt

open class GiftUserListViewHolder(
    val context: Context, itemView: View, val selectChange: () -> Unit
) : RecyclerView.ViewHolder(itemView) {

    /**
     * These drawables and colors are built once per holder and reused by setSelect on every
     * toggle.
     */
    private val selectedAvatarBackground =
        ShapeAndSelectUtil.createShape(context, "#FE708B")
    private val unselectedBadgeBackground =
        ShapeAndSelectUtil.createShape(context, "#DDDDDD")
    private val selectedBadgeBackground =
        ShapeAndSelectUtil.createShape(context, "#FE708B")
    private val unselectedBadgeTextColor = "#666666".toColor()
    private val selectedBadgeTextColor = "#FFFFFF".toColor()

    var user: MicrUserInfo? = null
    var pos = 0
    /**
     * Holds the TextView added in single mode and stays null until the first single-mode bind.
     */
    private var singleNameView: TextView? = null

    open fun setData(
        user_: MicrUserInfo, position: Int, singleMode: Boolean
    ) {
        // A negative position binds nothing, so the previous user and views stay in place.
        if (position < 0) return

        user = user_
        pos = position
        // The name under the avatar; single mode adds its own beside it.
        itemView.findViewById<TextView>(R.id.tvGiftUserName).run { text = user?.username; show = !singleMode }

        itemView.findViewById<ImageView>(R.id.user_avater)
            .loadUrlNew(user?.avater, false, "true", 0, true, 0, false, false)
        // The badge depends on the seat. Position 0 shows home_icon, position 3 shows postion_num
        // with the text "3", and a null or negative position hides both.
        if ((user?.position ?: -1) == 0) {
            itemView.findViewById<TextView>(R.id.postion_num)?.visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.home_icon)?.visibility = View.VISIBLE

        } else if ((user?.position ?: -1) > 0) {
            itemView.findViewById<TextView>(R.id.postion_num)?.visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.postion_num)?.text = (user?.position ?: 1).toString()
            itemView.findViewById<ImageView>(R.id.home_icon)?.visibility = View.GONE

        } else {
            itemView.findViewById<TextView>(R.id.postion_num)?.visibility = View.GONE
            itemView.findViewById<ImageView>(R.id.home_icon)?.visibility = View.GONE

        }

        if (singleMode) {
            itemView.findViewById<ImageView>(R.id.home_icon).show = false
            // Single mode selects the user without a click and notifies the owner during the bind
            // itself.
            user?.isSelect = true
            selectChange.invoke()
            // Wrapping the width lets the row size itself to the avatar plus the added name.
            itemView.layoutParams = itemView.layoutParams.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
            // Single mode shows the user's name next to the avatar
            val group = itemView as ViewGroup
            val nameParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // This replaces the name TextView on each bind, so itemView must be a ViewGroup or the cast
            // throws.
            singleNameView?.let { group.removeView(it) }
            group.addView(
                TextView((itemView as ViewGroup).context).also { singleNameView = it }.apply {
                    // The left margin places the name to the right of the avatar, and the gravity
                    // centers it vertically in the row.
                    nameParams.leftMargin = R.dimen.dp45.toDimenInt()
                    nameParams.gravity = Gravity.CENTER_VERTICAL
                    setTextColor("#ffffff".toColor())
                    textSize = 13f
                    text = user?.username
                    layoutParams = nameParams
                }
            )

        } else {
            setSelect(user?.isSelect ?: false)
            itemView.setOnClickListener {
                // The flag is flipped on the MicrUserInfo object itself, so the next bind reads
                // the choice back through setSelect(user.isSelect).
                user?.isSelect = !(user?.isSelect ?: false)
                setSelect(user?.isSelect ?: false)
                selectChange.invoke()
                itemView.requestLayout()
            }
        }

    }

    /**
     * When selected, the avatar gets a colored background, the home icon becomes icon_fz and the
     * badge shows white text on the same color. When unselected, the avatar background is cleared,
     * icon_fz_u is used and the badge shows gray text on light gray.
     */
    private fun setSelect(select: Boolean) {
        if (select) {
            itemView.findViewById<ImageView>(R.id.user_avater).background = selectedAvatarBackground
            itemView.findViewById<ImageView>(R.id.home_icon)?.setImageDrawable(context.resources.getDrawable(R.mipmap.icon_fz))
            itemView.findViewById<TextView>(R.id.postion_num)?.background = selectedBadgeBackground
            itemView.findViewById<TextView>(R.id.postion_num)?.setTextColor(selectedBadgeTextColor)

        } else {
            itemView.findViewById<ImageView>(R.id.user_avater).background = null
            itemView.findViewById<ImageView>(R.id.home_icon)?.setImageDrawable(context.resources.getDrawable(R.mipmap.icon_fz_u))
            itemView.findViewById<TextView>(R.id.postion_num)?.background = unselectedBadgeBackground
            itemView.findViewById<TextView>(R.id.postion_num)?.setTextColor(unselectedBadgeTextColor)

        }
    }
}
