/*
 * Shows a dialog with no title bar and two buttons. The close button only dismisses it, while
 * goSee dismisses it and then starts VIPActivity from the hosting activity. The layout is inflated
 * in onCreateView, and the button handlers are attached in onViewCreated once that view exists.
 * Both handlers are OnPreventRepeatedClickListener instances built with 500.
 */
package com.zalrorel.winkchat.view.dynamic.dialog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.user.VIPActivity

class ReceiveVipDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle takes effect only when it is called before the dialog is created, which is why
        // it sits in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.FragmentDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.dialog_receive_vip, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView returns the same view that onCreateView just inflated, so it cannot throw
        // here.
        val imageView = requireView().findViewById<ImageView>(R.id.close)
        imageView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // This reports through uploadNullPointerException only when v is null; the result
                // is discarded and dismissal proceeds either way.
                v?: uploadNullPointerException()
                dismiss()
            }
        })

        val goSee = requireView().findViewById<Button>(R.id.goSee)
        goSee.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v?: uploadNullPointerException()
                // The dialog is dismissed first, so it is gone when the VIP screen opens.
                dismiss()
                val intent = Intent(requireActivity(), VIPActivity::class.java)
                requireActivity().startActivity(intent)
            }
        })
    }

    companion object {
        @JvmStatic
        val TIME_KEY = "time_key"
    }
}
