/*
 * Sends the multipart photo part through newUploadPhoto. The returned source is what the cover
 * upload chain flatMaps into CropPhotoUploadObserver.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean
import com.zalrorel.winkchat.model.http.getIPost
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import okhttp3.MultipartBody

/**
 * 上传照片表单项
 */
internal object PartUploadMapper : Function<MultipartBody.Part, ObservableSource<out NetBean<UpLoadPhotoBean>>> {
    override fun apply(it: MultipartBody.Part) = getIPost().newUploadPhoto(it)
}
