/*
 * Binds audio-room entries into a two-column list and opens a room when a row is tapped. setData
 * fills each row with the cover, host, heat, label, lock and flag, sets side margins by column,
 * and attaches the click handler. Clicks go to enterRoom, which asks for the microphone permission
 * before handing the room id to RoomUtils. Label backgrounds, the typeface and the placeholder
 * colors are kept per adapter and shared by all rows.
 */
package com.zalrorel.winkchat.view.audio.room

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.manager.UserManagerUtil
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.AppUtil
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import kotlin.random.Random
import kotlinx.android.synthetic.main.room_list_item.*

class AudioRoomEndAudienceAdapter(val activity: BaseActivity, list: List<RoomListItem>)
    : BaseLtAdapterOneType<RoomListItem>(list, R.layout.room_list_item, null) {
    // Label background cache keyed by the label color int, so rows with the same color share one
    // GradientDrawable; changing one would change every row that uses that color.
    private val labelBgArray = SparseArray<GradientDrawable?>()

    // Pixel size of the dp10 dimension resource.
    val dp10 = R.dimen.dp10.toDimenInt()

    // Integer half of dp10, so an odd value rounds down: 31 px gives 15.
    val dp5 = dp10 / 2

    // Loaded from assets once, on first use, then reused for tv_num and the label on every bind.
    private val typeface by lazy {
        Typeface.createFromAsset(activity.assets, "custom_4_1.ttf")
    }

    private val placeHolderArray by lazy {
        // Each color string in goods_color_array becomes a ColorDrawable; Color.parseColor throws
        // IllegalArgumentException on a string it can't parse.
        activity.resources.getStringArray(R.array.goods_color_array).asIterable().toList().map { Color.parseColor(it) }.map { ColorDrawable(it) }
    }

    override fun setData(v: ViewFind, b: RoomListItem, position: Int, h: BaseLtViewHolder) {
        v.view.run {
            layoutParams = layoutParams.apply {
                with(this as RecyclerView.LayoutParams) {
                    // Narrows the inner gap between the two columns: position 0 gets start dp10
                    // and end dp5, position 1 gets start dp5 and end dp10.
                    marginEnd = if (position % 2 == 1) dp10 else dp5
                    marginStart = if (position % 2 == 1) dp5 else dp10
                }
            }
        }
        Glide.with(activity)
                .load(b.cover)
                .placeholder(placeHolderArray[Random.nextInt(placeHolderArray.size)])
                .error(R.drawable.nim_default_img_failed)
                .into(v.iv)

        v.tv_name.run {
            text = b.user_name
        }

        v.tv_num.run {
            typeface = this@AudioRoomEndAudienceAdapter.typeface
            text = b.label.name
            text = b.heats.toString()
        }

        v.tv_detail.run {
            text = b.name
        }

        Glide.with(activity)
                .load(b.user_avatar)
                .placeholder(R.drawable.glide_place_holder_f6f6f6_circle)
                .error(R.drawable.nim_default_img_failed)
                .circleCrop()
                .into(v.iv_head)

        // label backgrounds are cached per color
        val label = v.tv_label
        // Looks up the cache by color, so each distinct color builds its drawable only on the
        // first bind that needs it.
        var drawable = labelBgArray.get(b.label.color)
        if (drawable == null) {
            drawable = GradientDrawable()
            drawable.setColor(b.label.color)
            // Corner radius is 4 dp, converted to pixels by dp().
            drawable.cornerRadius = dp(4)
            labelBgArray.put(b.label.color, drawable)
        }
        label.background = drawable
        label.typeface = typeface
        label.text = b.label.name

        v.iv_lock.run {
            // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not
            // the room has a password.
            visibility = if (!TextUtils.isEmpty(b.password)) View.VISIBLE else View.INVISIBLE
        }

        val userInfo = v.userInfo
        val imgActivity = v.activityImg
        // Either userInfo or the gift-ranking image is shown, never both.
        if (b.gift_ranking.isNullOrEmpty()) {
            userInfo.visibility = View.VISIBLE
            imgActivity.visibility = View.GONE
            // Clears the image so a recycled row that once showed a gift ranking doesn't keep the
            // old picture.
            imgActivity.setImageDrawable(null)
        }else{
            userInfo.visibility = View.GONE
            imgActivity.visibility = View.VISIBLE
            Glide.with(activity).load(b.gift_ranking).into(imgActivity)
        }

        //国家图标
        val ivCountry = v.countryImg
        // Loads the flag for the host's country code into countryImg.
        ivCountry.loadGq(b.user_cc, false)

        setViewClick(h) { pos ->
            val itemData = list[pos]
            // On force-login channels a logged-out user first goes through the login check on the
            // main thread; the return stops the second enterRoom call below.
            if (AppUtil.isForceLoginChannel()){
                if (!UserManager.getInstance().isLogin){
                    activity.main {
                        UserManagerUtil.checkLoginWithLoadingDialog(activity ?: AppManager.getAppManager().currentActivity())
                        enterRoom(itemData.roomid)
                    }
                    return@setViewClick
                }
            }

            enterRoom(itemData.roomid)
        }
    }

    fun enterRoom(roomId: Int) {
        // Asks for RECORD_AUDIO before entering; the room is only opened from onPermissionOk.
        PermissionsUtil.requestPermission(activity,
                object : PermissionsUtil.OnRequestPermissionCallBack {
                    override fun onPermissionOk() {
                        actionEvent(activity, "btn_enter_voice_room")
                        actionEvent2(activity, "voice_room")
                        // Sends the click event with one parameter built by the minus helper from
                        // two strings.
                        actionEvent(activity, "click_voice_room", "点击对象所在页面" - "语音房")
                        // Logs the three events before handing the room id to RoomUtils.enterRoom.
                        RoomUtils.enterRoom(activity, roomId)
                    }

                    override fun onPermissionNotAsking(permission: String) {
                        activity?.let {
                            // Runs when the user has turned off further permission prompts, and
                            // shows a dialog guiding them to enable the microphone.
                            PermissionsUtil.showRemindDialog(activity as FragmentActivity, it.getString(R.string.Permission_OpenPermissionGuide, it.getString(R.string.Permission_Micro)))
                        }
                    }

                    override fun onPermissionError(permission: String) {

                    }
                },
                Manifest.permission.RECORD_AUDIO)
    }

    private fun startEnterRoom(activity: FragmentActivity, chatRoomBean: ChatRoomBean) {
        PermissionsUtil.requestPermission(activity,
                object : PermissionsUtil.OnRequestPermissionCallBack {
                    override fun onPermissionOk() {
                        enterRoom(activity, chatRoomBean)
                    }

                    override fun onPermissionNotAsking(permission: String) {
                        PermissionsUtil.showRemindDialog(activity, activity.getString(R.string.Permission_OpenPermissionGuide, activity.getString(R.string.Permission_Micro)))
                    }

                    override fun onPermissionError(permission: String) {

                    }
                },
                Manifest.permission.RECORD_AUDIO)
    }

    private fun enterRoom(activity: FragmentActivity, chatRoomBean: ChatRoomBean) {
        activity.showLoading()

        dismissLoading()
        val intent = Intent(activity, AudioRoomActivity::class.java)
        intent.putExtra("roomInfo", chatRoomBean)
        activity.startActivity(intent)
    }
}
