package com.zalrorel.winkchat.chatRoom

import io.reactivex.functions.Function
import java.io.File
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * 把图片文件包装成上传用的 "photo" 表单项
 */
internal object FilePartMapper : Function<File, MultipartBody.Part> {
    override fun apply(it: File): MultipartBody.Part {
        val requestBody = RequestBody.create(MediaType.parse("image/*"), it)
        // Sends the file under form field "photo", keeping its file name, with a generic image
        // type.
        return MultipartBody.Part.createFormData("photo", it.name, requestBody)
    }
}
