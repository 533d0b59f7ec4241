/*
 * Lets the user pick a start date and an optional end date, either by month or by day, and hands
 * them back to the caller as Intent extras. The chosen instants are kept in startTime and endTime
 * as epoch milliseconds, where 0L means unset, and they are mirrored in the start and end labels.
 * Switching mode and pressing clear both go through resetTimeData, which rewrites the fields and
 * the labels together. The end date goes into resultIntent as soon as it is picked, while the
 * start date and the mode are added only when Done is pressed, which then sets RESULT_OK and
 * finishes.
 */
package com.zalrorel.winkchat.view.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bigkoo.pickerview.TimePickerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import java.util.Calendar
import java.util.Date

class SelectDateActivity : BaseActivity() {
    /**
     * Epoch milliseconds of the chosen start. It is 0L after a clear; otherwise resetTimeData
     * seeds it with the current time, or with the first of the month in month mode.
     */
    var startTime = 0L
    var endTime = 0L
    /**
     * Created in monCreate and filled in steps: the end picker writes KEY_END_DATE into it
     * directly, and the Done button adds the rest.
     */
    lateinit var resultIntent: Intent
    /**
     * Starts in month mode, so the resetTimeData call in monCreate seeds startTime with the first
     * day of the current month.
     */
    private var dateModel = DATE_MODEL_MONTH

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // resetTimeData looks up and updates the date views, so they must already be inflated at
        // this point.
        resetTimeData()
        resultIntent = Intent()
        initView()
    }

    override fun getLayoutId() = R.layout.activity_select_date

    fun initView() {
        findViewById<View>(R.id.selectDateTitleLayout).run {
            findViewById<ImageView>(R.id.ivBack).setShow(false)
            findViewById<TextView>(R.id.tvLeft).run {
                visibility = View.VISIBLE
                textSize = 14f
                setTextColor(resources.getColor(R.color.color_f666))
                text = getString(R.string.Common_Cancel)
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // Finishing without setResult leaves the caller with RESULT_CANCELED and
                        // no extras.
                        finish()
                    }

                })
            }
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.Publish_SeletTime)
            findViewById<TextView>(R.id.tvRight).run {
                visibility = View.VISIBLE
                text = getString(R.string.Common_Done)
                textSize = 16f
                setTextColor(resources.getColor(R.color.color_f666))
                setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                    override fun onPreventClick(v: View?) {
                        if (v == null) {
                            uploadNullPointerException()
                        }
                        // resetTimeData zeroes endTime but leaves resultIntent alone, so an end
                        // date picked before a clear or a mode switch would still be in the
                        // intent; this drops it.
                        if (endTime == 0L) {
                            resultIntent.removeExtra(KEY_END_DATE)
                        }
                        // Sent as it is, so after a clear the caller receives 0L as the start.
                        resultIntent.putExtra(KEY_START_DATE, startTime)
                        resultIntent.putExtra(KEY_DATE_MODEL, dateModel)
                        setResult(Activity.RESULT_OK, resultIntent)
                        finish()
                    }

                })
            }
        }
        findViewById<TextView>(R.id.tvSwitchDateModel).run {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // Toggles between the two modes: month (1) becomes 2 % 2 = 0, which is day,
                    // and day (0) becomes 1, which is month.
                    dateModel++
                    dateModel %= 2
                    text = getString(if (dateModel == DATE_MODEL_MONTH) {
                        R.string.Diamond_FilterByMonth
                    } else {
                        R.string.Diamond_FilterByDay
                    })
                    // The date group is visible only in day mode.
                    this@SelectDateActivity.findViewById<Group>(R.id.dateGroup).visibility = if (dateModel == DATE_MODEL_MONTH) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    // Times picked under the old mode would be shown in the wrong format, so both
                    // ends are reset for the new mode.
                    resetTimeData()
                }

            })
        }
        findViewById<TextView>(R.id.tvStartTime).run {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    setTextColor(resources.getColor(R.color.color_00bbff))
                    this@SelectDateActivity.findViewById<View>(R.id.startLine).setBackgroundColor(resources.getColor(R.color.color_00bbff))
                    // The second argument is true in day mode, telling the picker to include the
                    // day; the picker opens at the current startTime, or at the current time when
                    // no start is chosen (0L).
                    DateUtils.showSelectDate2(this@SelectDateActivity, dateModel == DATE_MODEL_DAY, Calendar.getInstance().timeInMillis, if (startTime == 0L) Calendar.getInstance().timeInMillis else startTime, object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {
                            // The label shows year and month in month mode and the full date in
                            // day mode, but startTime keeps the full picked instant either way.
                            text = when (dateModel) {
                                DATE_MODEL_MONTH -> DateUtils.date2yyyyMM(date.time)
                                else -> DateUtils.date2yyyyMMdd(date.time)
                            }
                            startTime = date.time
                        }

                    }).setOnDismissListener {
                        // Runs when the picker is dismissed, so the blue highlight set on opening
                        // is removed even if nothing was picked.
                        setTextColor(resources.getColor(R.color.color_grey_999999))
                        this@SelectDateActivity.findViewById<View>(R.id.startLine).setBackgroundColor(resources.getColor(R.color.color_grey_999999))
                    }
                }

            })

        }
        findViewById<TextView>(R.id.tvEndTime).run {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    setTextColor(resources.getColor(R.color.color_00bbff))
                    this@SelectDateActivity.findViewById<View>(R.id.endLine).setBackgroundColor(resources.getColor(R.color.color_00bbff))
                    DateUtils.showSelectDate2(this@SelectDateActivity, dateModel == DATE_MODEL_DAY, Calendar.getInstance().timeInMillis, if (endTime == 0L) Calendar.getInstance().timeInMillis else endTime, object : TimePickerView.OnTimeSelectListener {
                        override fun onTimeSelect(date: Date, v: View?) {
                            // Written straight into the result, so Done does not need to copy it;
                            // Done removes it again if endTime has since been reset.
                            resultIntent.putExtra(KEY_END_DATE, date.time)
                            endTime = date.time
                            text = when (dateModel) {
                                DATE_MODEL_MONTH -> DateUtils.date2yyyyMM(date.time)
                                else -> DateUtils.date2yyyyMMdd(date.time)

                            }
                        }

                    }).setOnDismissListener {
                        setTextColor(resources.getColor(R.color.color_grey_999999))
                        this@SelectDateActivity.findViewById<View>(R.id.endLine).setBackgroundColor(resources.getColor(R.color.color_grey_999999))
                    }

                }

            })
        }
        findViewById<ImageView>(R.id.ivClear).run {
            setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    // Sets both ends to 0L and shows the placeholder prompts instead of dates.
                    resetTimeData(true)
                }

            })
        }
    }

    // In month mode the default start is the first day of the current month; clearing empties both ends.
    private fun resetTimeData(isClear: Boolean? = false) {
        // Only an explicit false keeps a default start; true and null both clear it. For example,
        // in month mode on the 17th at 14:30, startTime becomes the 1st of this month at 14:30,
        // because only the day field is changed.
        startTime = if (isClear == false) {
            Calendar.getInstance().apply {
                if (dateModel == DATE_MODEL_MONTH) {
                    set(Calendar.DAY_OF_MONTH, 1)
                }
            }.timeInMillis
        } else 0L
        // The end is never defaulted and stays unset until it is picked.
        endTime = 0L
        findViewById<View>(R.id.startLine).setBackgroundColor(resources.getColor(R.color.color_grey_999999))
        // The placeholder text depends on the mode: a start-time prompt in day mode and a
        // select-month prompt in month mode.
        findViewById<TextView>(R.id.tvStartTime).text = if (dateModel == DATE_MODEL_DAY) {
            if (isClear == false) {
                DateUtils.date2yyyyMMdd(startTime)
            } else {
                getString(R.string.Diamond_StartTime)
            }
        } else {
            if (isClear == false) {
                DateUtils.date2yyyyMM(startTime)
            } else getString(R.string.Diamond_SelectMonth)

        }
        findViewById<TextView>(R.id.tvStartTime).setTextColor(resources.getColor(R.color.color_grey_999999))
        findViewById<View>(R.id.endLine).setBackgroundColor(resources.getColor(R.color.color_grey_999999))
        findViewById<TextView>(R.id.tvEndTime).text = getString(R.string.Diamond_EndTime)
        findViewById<TextView>(R.id.tvEndTime).setTextColor(resources.getColor(R.color.color_grey_999999))
    }
}
