package com.zalrorel.winkchat.utils

import android.app.Dialog
import android.view.View
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity

/**
 * Only delay reaches the base class. num and listener go unchanged to the activity's gallery
 * picker, which delivers the activity and the picked paths.
 */
class SelectPhotoFromGalleryClickListener(v: View, time: Int, delay: Int,private val  activity: BaseActivity,
                                                  private val bottomDialog: Dialog, private val  num: Int,
                                                  private val listener: (BaseActivity, ArrayList<String>) -> Unit)
    : OnPreventRepeatedClickListener(delay) {
    override fun onPreventClick(v: View?) {
        // Reporting a null view does not stop the click; dismissal and the picker request still
        // happen.
        if (v == null) {
            uploadNullPointerException()
        }
        // The sheet closes first, then the permission check and picker start from the activity.
        DialogUtilKt.tryDismiss(bottomDialog)
        activity.selectPhotoByPermissionsCameraAndSd(num, listener = listener)
    }
}
