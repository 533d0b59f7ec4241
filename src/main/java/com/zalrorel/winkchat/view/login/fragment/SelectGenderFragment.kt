/*
 * Runs the registration step where the user picks a gender. Tapping the man or woman button
 * records 1 or 2 in gender, marks only that button as selected, writes the value into the shared
 * LoginActivity.registerData map, swaps the container to SelectBirthDayFragment and logs a
 * per-choice analytics event. The back button hands off to the activity's back handling, and help
 * opens UserFeedbackActivity.
 */
package com.zalrorel.winkchat.view.login.fragment

import android.content.Intent
import android.view.View
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.justFirebaseEvent
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.login.LoginActivity
import com.zalrorel.winkchat.view.user.UserFeedbackActivity
import kotlinx.android.synthetic.main.fragment_select_gender.*

class SelectGenderFragment : NewBaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_select_gender
    }

    // Stays 0 until a button is tapped; setGender is only called after a handler sets it, so the
    // map receives "1" or "2".
    private var gender = 0

    override fun initView(rootView: View) {
        super.initView(rootView)
        man.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                gender = 1
                // Clearing the other button keeps at most one shown as selected, e.g. tapping
                // woman after man leaves only woman selected.
                woman.isSelected = false
                man.isSelected = true
                setGender()
                activity?.justFirebaseEvent("Male_Pass")
            }
        })

        woman.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                gender = 2
                man.isSelected = false
                woman.isSelected = true
                setGender()
                activity?.justFirebaseEvent("Female_Pass")
            }
        })
        back.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                activity!!.onBackPressed()
            }

        })
        help.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                activity!!.startActivity(Intent(activity!!, UserFeedbackActivity::class.java))
            }

        })
        // Page-view event, sent each time initView runs, separate from the per-choice events
        // above.
        context?.actionEvent("show_registe_gender", "页面名称" - "填写性别页面")
    }

    // Saves the choice as text and moves on at once, with no confirm step; the back stack entry
    // lets back return here, and tapping again after returning pushes another entry.
    fun setGender(){
        LoginActivity.registerData["gender"] = gender.toString()

        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.addToBackStack(SelectBirthDayFragment::class.java.simpleName)
            ?.replace(R.id.container, SelectBirthDayFragment(), SelectBirthDayFragment::class.java.simpleName)
            ?.commitAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
