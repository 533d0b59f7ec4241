/*
 * Compresses a cropped photo file with Luban, using 200 as the ignore threshold, and passes on the
 * first file it produces.
 */
package com.zalrorel.winkchat.chatRoom

import com.zalrorel.winkchat.view.BaseActivity
import io.reactivex.functions.Function
import java.io.File
import top.zibin.luban.Luban

/**
 * 用 Luban 压缩裁剪后的照片
 */
internal class CompressPhotoFunction(private val activity: BaseActivity) : Function<File, File> {
    override fun apply(it: File): File = Luban.with(activity).load(it).ignoreBy(200).get()[0]
}
