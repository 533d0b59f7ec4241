/*
 * Fills in the upload-service dialog layout. It keeps the view on the activity, shows the IP
 * string and a Wi-Fi hint, hides the line icon, and wires the cancel button to stop the upload
 * service.
 */
package com.zalrorel.winkchat.view.audio.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException

internal class UploadServiceInitView(private val activity: AddMusicActivity, private val ipStr: String) : InitView {

    override fun initView(view: View) {
        // Gives the activity a reference to the dialog's view for later use.
        activity.uploadServiceDialogView = view
        //ip地址
        view.findViewById<TextView>(R.id.upload_music_ip).text = ipStr
        //Wifi 提示
        view.findViewById<TextView>(R.id.upload_music_net_tip)?.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.upload_music_net_tip)?.text = R.string.Live_MusicWifi.toText()
        //Wifi Logo
        view.findViewById<ImageView>(R.id.upload_music_line_icon).visibility = View.GONE

        // 取消
        view.findViewById<TextView>(R.id.upload_music_canvel_btn).setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                v ?: run { uploadNullPointerException() }
                // Cancelling stops the upload service through the activity.
                activity.stopUploadService()
            }
        })
    }
}
