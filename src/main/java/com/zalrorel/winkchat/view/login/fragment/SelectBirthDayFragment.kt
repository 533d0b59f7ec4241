/*
 * Lets a registering user pick a birth date on a year/month/day wheel picker and passes it on to
 * the avatar step. initView reads the gender from LoginActivity.registerData, builds the picker
 * and starts a timer that polls the picker every 100 ms. Each changed value goes into currTime,
 * and parseXZ shows it with an XzUtil.xz entry and a gender label. The next button parses currTime
 * and computes the age, then setBirthday writes both into registerData and swaps in
 * SelectAvatarFragment. monDestroyView cancels the timer.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bigkoo.pickerview.lib.WheelView
import com.bigkoo.pickerview.view.WheelTime
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.StringUtil
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import com.tencent.bugly.crashreport.CrashReport
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class SelectBirthDayFragment : NewBaseFragment() {
    private var alreadySelect: String? = null
    private lateinit var wheelTime: WheelTime
    /**
     * Per-month day cutoffs, with January at index 0. A day before the cutoff maps to the previous
     * xz entry, and a day on or after it maps to the entry at that month's index.
     */
    private val xzlimit = arrayOf(20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22)
    private var gender = 0
    private val xz = XzUtil.xz

    override fun initView(root: View) {
        super.initView(root)
        // Throws if the earlier step left no gender in registerData or left one that is not an
        // integer. parseXZ shows the male label for 1 and the female label for any other value.
        gender = (LoginActivity.registerData["gender"])!!.toInt()
        setItemCount(7)
        requireView().findViewById<ImageView>(R.id.back).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                activity!!.onBackPressed()
            }

        })
        requireView().findViewById<TextView>(R.id.help).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                val context: Context = activity!!
                context.startActivity(Intent(context, UserFeedbackActivity::class.java))
            }

        })
        requireView().findViewById<Button>(R.id.nextStep).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // Reads the value last captured by the polling timer, not the wheel itself.
                val date = WheelTime.dateFormat.parse(currTime)
                val age = StringUtil.getAge(date)
                activity?.justFirebaseEvent("Birthday_pass")
                // Stored as yyyy-MM-dd so that initDateSelect can split it on '-' to restore the
                // wheels.
                setBirthday(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date), age)
            }
        })
        initDateSelect()
        getTimeTimer.start()
        context?.actionEvent("show_registe_birthday", minus("页面名称", "填写生日页面"))
    }

    internal var currTime: String? = null

    internal fun setBirthday(birth: String, age: Int) {
        // alreadySelect lives on this fragment instance, so if the user comes back through the
        // back stack and the view is rebuilt, this date is preselected.
        alreadySelect = birth
        LoginActivity.registerData["birthday"] = birth
        LoginActivity.registerData["age"] = age.toString()
        // addToBackStack lets back return here. commitAllowingStateLoss commits even after the
        // state has been saved, though the transaction may then be lost on restore.
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.addToBackStack(SelectAvatarFragment::class.java.simpleName)
            ?.replace(androidx.navigation.ui.R.id.container, SelectAvatarFragment(), SelectAvatarFragment::class.java.simpleName)
            ?.commitAllowingStateLoss()
    }

    private fun setItemCount(count: Int) {
        runCatching {
            // itemsVisible is a private WheelView field, so it is set by reflection. Any failure,
            // such as a missing field or view, goes to the crash reporter, and the default row
            // count stays.
            val declaredField = WheelView::class.java.getDeclaredField("itemsVisible")
            declaredField.isAccessible = true
            declaredField.set(requireView().findViewById<WheelView>(R.id.year), count)
            declaredField.set(requireView().findViewById<WheelView>(R.id.month), count)
            declaredField.set(requireView().findViewById<WheelView>(R.id.day), count)
        }.onFailure {
            CrashReport.postCatchedException(it)
        }
    }

    /**
     * 选择日期
     */
    private fun initDateSelect() {
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        // The range runs from 100 years ago to 16 years ago, keeping today's month and day. For
        // example, in 2024 the picker spans 1924 to 2008, so no age under 16 can be chosen.
        startDate.set(Calendar.YEAR, startDate.get(Calendar.YEAR) - 100)
        endDate.set(Calendar.YEAR, endDate.get(Calendar.YEAR) - 16)
        wheelTime = WheelTime(
            requireView().findViewById(R.id.timePicker),
            booleanArrayOf(
                true,
                true,
                true,
                false,
                false,
                false
            ), 17, 20
        )
        wheelTime.setRangDate(startDate, endDate)
        if (alreadySelect != null) {
            val splits = alreadySelect!!.split("-")
            // The month wheel is zero-based, so the stored month is reduced by one. For example,
            // 2000-03-15 opens at year 2000, month index 2, day 15.
            wheelTime.setPicker(splits[0].toInt(), splits[1].toInt() - 1, splits[2].toInt())
        } else {
            // With no earlier choice, the wheels open at the latest allowed date.
            wheelTime.setPicker(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH))
        }
        val year = requireContext().getString(R.string.Common_Year)
        val month = requireContext().getString(R.string.Common_Month)
        // Reuses the shared day string with 天 replaced by 日 as the day wheel label.
        val day = requireContext().getString(R.string.Time_Day).replace("天", "日")
        wheelTime.setLabels(year, month, day, null, null, null)
        wheelTime.setCyclic(false)
        wheelTime.setDividerColor(Color.parseColor("#E0DEDF"))
        wheelTime.setLineSpacingMultiplier(2.0f)
        wheelTime.setTextColorOut(Color.parseColor("#D0CED1"))
        wheelTime.setTextColorCenter(Color.parseColor("#666666"))
        wheelTime.isCenterLabel(false)
    }

    private val getTimeTimer by lazy {
        // Polls instead of listening for wheel changes. With Long.MAX_VALUE as its length it never
        // finishes in practice, so onFinish is empty and the timer must be cancelled explicitly.
        object : CountDownTimer(Long.MAX_VALUE, 100) {
            override fun onTick(millisUntilFinished: Long) {
                val time = wheelTime.getTime()
                // Only a non-empty value that differs from currTime calls parseXZ, so the label is
                // redrawn once per change and not on every tick.
                if (time != null && time.isNotEmpty() && (currTime == null || time != currTime)) {
                    currTime = time
                    parseXZ()
                }
            }

            override fun onFinish() {

            }
        }
    }

    internal fun parseXZ() {
        val date = WheelTime.dateFormat.parse(currTime)
        if (date != null) {
            val calendar = Calendar.getInstance()
            calendar.time = date
            val year = calendar.get(Calendar.YEAR)
            val month = (calendar.get(Calendar.MONTH) + 1)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val monthlimit = month - 1
            // Example: March 15 gives monthlimit 2 and cutoff xzlimit[2] = 21. Since 15 < 21 the
            // index is 1, while March 25 gives index 2. January days before the 20th give -1,
            // which wraps to 11 below.
            val xzIndex = if (day < xzlimit[monthlimit]) monthlimit - 1 else monthlimit;
            // Formats the date as yyyy.MM.dd with zero-padded month and day, then adds a space,
            // the xz entry and the gender string.
            requireView().findViewById<TextView>(R.id.xingzuo).text = "" + year + "." + (if (month > 9) month else "0$month") + "." + (if (day > 9) day else "0$day") + " " + (xz[if (xzIndex < 0) 11 else xzIndex]
                    + ((if (gender == 1) R.string.UserInfo_Male else R.string.UserInfo_Female).toText()))
        }
    }

    override fun monDestroyView() {
        // Cancels the endless timer so its ticks stop calling parseXZ, which uses requireView,
        // after the view is gone.
        getTimeTimer.cancel()
        super.monDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_birthday
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
