/*
 * Shows a room owner's end-of-session summary: message count, member count and diamond income from
 * a Balance passed in the launch intent, plus a donation list with an empty-state image and text.
 * The companion's start method sets a shared flag before launching, and onFinish clears it, so
 * further start calls are ignored until the shown screen finishes.
 */
package com.zalrorel.winkchat.view.audio.room

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Parcelable
import android.util.TypedValue
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.extend.setModeColor
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.HouseEndIncomeAdapter
import com.zalrorel.winkchat.view.audio.room.model.Balance
import kotlinx.android.synthetic.main.activity_audio_room_end_house.*
import kotlin.LazyThreadSafetyMode

class AudioRoomEndHouseOwnerActivity : BaseActivity() {

    companion object {
        private const val EXTRA_BALANCE_DATA = "balance_data"
        // Keeps a second end screen from opening while one is already shown
        private var isShowed = false
        fun start(context: Context, data: Balance) {
            if (isShowed) return
            isShowed = true
            Intent(context, AudioRoomEndHouseOwnerActivity::class.java)
                    .putExtra(EXTRA_BALANCE_DATA, data).apply {
                        // Needed because start may be given a non-Activity context, which cannot
                        // start an activity without a new task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }.also {
                        context.startActivity(it)
                    }
        }
    }

    val balance by lazy(LazyThreadSafetyMode.NONE) {
        // Read once, on first access; the intent must carry a Balance under this key, as start
        // puts it, or the cast throws.
        intent.getParcelableExtra<Parcelable>(EXTRA_BALANCE_DATA) as Balance
    }

    override fun isUseDefaultTheme() = false
    override fun getLayoutId() = R.layout.activity_audio_room_end_house

    override fun monCreate(savedInstanceState: Bundle?) {
        StatusBarUtil.mergeStatus(this)
        super.monCreate(savedInstanceState)
        ivBack.setModeColor(Color.parseColor("#ffffff"))
        total_comment.text = balance.msgs.toString()
        total_user.text = balance.members.toString()
        income.text = balance.diamond.toString()

        // Pull-to-refresh is off because the donations come only from the intent's Balance, so
        // there is nothing to reload.
        content.refreshLayout.isEnabled = false
        content.adapter = HouseEndIncomeAdapter(this, balance.donations)
        empty_img.setImageResource(R.mipmap.empty_gift)
        empty_text.text = toText(R.string.Live_EndViewKongbaiTip)
        empty_text.setTextColor(Color.parseColor("#99ffffff"))
        empty_text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        // In English the three labels are shrunk to 8dp.
        if (LanguageManager.isEnglish()) {
            temp0.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
            temp01.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
            temp02.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f)
        }
    }

    override fun onFinish() {
        // Clearing the flag here lets a later start call open the screen again.
        isShowed = false
        super.onFinish()
    }
}
