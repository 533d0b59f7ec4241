/*
 * Receives the result of the cover upload chain. On success it shows the uploaded image's big_url
 * in the cover view and stores its id on the creating activity, and that setter re-enables or
 * disables the start button. On completion it dismisses the loading dialog shown by selectPhoto.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.activity_create_room.*

/**
 * 封面上传完成后显示图片并记录封面 id
 */
internal class CropPhotoUploadObserver(observer: INetObserver, private val owner: CreateChatRoomActivity, private val activity: BaseActivity) : NetResult<UpLoadPhotoBean>(observer) {

    override fun onSuccess(result: UpLoadPhotoBean) {
        activity.iv_head.loadUrl(result.big_url)
        owner.coverPhotoId = result.id
    }
    
    override fun onComplete() {
        super.onComplete()
        dismissLoading()
    }
}
