/*
 * Uploads a queued album photo for AlbumManager. The image is compressed and sent as a multipart
 * upload that reports progress to the manager's progressListener. A replace call then binds the
 * returned photo id to its album slot. If the wrapper was marked deleted during the upload, the
 * replace call is skipped and the photo's list entries are dropped.
 */
package com.zalrorel.winkchat.manager

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.model.beans.AlbumWrapper
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.launchMain

import io.github.lizhangqu.coreprogress.ProgressHelper

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban

object AlbumManagerEx {


    /**
     *  上传用户的照片
     */
    @JvmStatic
    fun AlbumManager.uploadPhoto(albumWrapper: AlbumWrapper) {
        launchIO {
            val path = albumWrapper.uploadPath
            // Luban's ignoreBy(200) leaves files under 200 KB uncompressed, and only the first
            // file in the returned list is sent.
            val file = Luban.with(SampleApplicationLike.getApp()).ignoreBy(200).load(path).get()[0]
            val requestBody = RequestBody.create(MediaType.parse("image/*"), file)
            val progressRequestBody = ProgressHelper.withProgress(requestBody, progressListener)
            val part = MultipartBody.Part.createFormData("photo", file.name, progressRequestBody)
            // On a request error, the handler reports the original path as failed and returns
            // false.
            val newPhotoBean = getIPost().newUploadPhoto(part).checkAndGet(this@uploadPhoto as INetObserver) { _: String, _: Int, _: Throwable ->
                notifyUploadFail(path)
                false
            }
            /*
            *   上传期间照片已被删除：不再替换，从列表中移除
            * */
            if (albumWrapper.isDeleted) {
                val albums = getAlbums(false)
                // Entries are matched by uploadPath, so the first album entry and the first
                // wait-upload entry built from this file are removed.
                val findLast = albums.find { it.uploadPath == path }
                findLast?.let { albums.remove(it) }

                val waitUpload = getWaitUpload()
                val findLastW = waitUpload.find { it.uploadPath == path }
                findLastW?.let { waitUpload.remove(it) }

                com.zalrorel.winkchat.utils.launchMain {
                    notifyUploadFail("")
                }
                return@launchIO
            }
            // The server id from the upload is placed into the slot given by the wrapper's type
            // and position.
            val bean = getIPost().replace(albumWrapper.type, newPhotoBean.id, albumWrapper.position).checkAndGet(this@uploadPhoto as INetObserver) { _: String, _: Int, _: Throwable ->
                notifyUploadFail(path)
                false
            }
            launchMain {
                notifyUploadSuccess(path, bean)
            }
        }

    }

}
