/*
 * Downloads video files by URL, stores them under videoResourcePath, and remembers which file name
 * belongs to which URL. The companion's cache map is shared by every caller and can be written to
 * videocache.txt as JSON by saveToLocal. The map is read back into memory when the single instance
 * is created. loadVideoByUrl answers from the cache at once when it can. Otherwise it runs the
 * Retrofit download through the thread pool and an IO coroutine, writes the body to disk, records
 * the name, and hands it to the callback; a failed request passes an empty string.
 */
package com.zalrorel.winkchat.view.iwidget.alphavideoplayer

import android.text.TextUtils
import android.util.Log
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.module.webService.util.JsonUtils
import com.zalrorel.winkchat.utils.launchIO
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoGiftDownloader private constructor() {

    companion object {
        /**
         * Keys are full video URLs and values are bare file names relative to videoResourcePath.
         */
        val cache = mutableMapOf<String, String>()

        internal var threadPoolExecutor: ExecutorService = Executors.newCachedThreadPool()

        // Created after cache so that init's recoveryCache() can fill it
        internal val videoDownLoader = VideoGiftDownloader()

        //缓存记录保存去本地，由 recoveryCache 加载回内存缓存
        fun saveToLocal() {
            File("$videoResourcePath/videocache.txt").writeText(JSONObject(cache).toString())
        }

        /**
         * Merges file entries into the current map, so a key in both ends up with the file's
         * value; a missing or empty file leaves the map unchanged.
         */
        fun recoveryCache() {
            val file = File("$videoResourcePath/videocache.txt")
            if(!file.exists()){
                return
            }
            if (file.readText().isNotEmpty()) {
                val result = JsonUtils.parseJson<MutableMap<*, *>>(file.readText(), MutableMap::class.java)
                cache.putAll(result as Map<String, String>)
            }
        }
    }

    init {
        recoveryCache()
    }

    fun loadVideoByUrl(videoUrl: String, callBack: (String) -> Unit) {

        // A key with an empty value counts as a miss, so that URL is downloaded again.
        if (cache.containsKey(videoUrl) && !TextUtils.isEmpty(cache[videoUrl])) {
            callBack(cache[videoUrl]!!)
            return
        }

        threadPoolExecutor.execute {
            launchIO {
                iPost.downLoadFile(videoUrl).enqueue(object : Callback<ResponseBody> {
                    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                        val body = response.body()
                        // On a failed or empty response nothing is cached, and an empty name lets
                        // the caller go on.
                        if (!response.isSuccessful || body === null) {
                            callBack("")
                            return
                        }
                        val fileName = videoUrl.substring(videoUrl.indexOfLast { it == '/' } + 1)
                        // The URL is cached only after the whole body has reached disk.
                        if (writeResponseBodyToDisk(body, fileName)) {
                            cache[videoUrl] = fileName
                            callBack(fileName)
                        }
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        Log.e("VideoGiftDownloader", "download failed: $videoUrl", t)
                        callBack("")
                    }
                })
            }
        }
    }

    private fun writeResponseBodyToDisk(body: ResponseBody, fileName: String): Boolean {
        return try {
            val futureStudioIconFile = File(videoResourcePath, fileName)
            // A directory at the target path is removed so FileOutputStream can open it as a file.
            if (futureStudioIconFile.isDirectory) futureStudioIconFile.delete()
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                val fileReader = ByteArray(4096)
                // May be -1 when the length is unknown; it is used only in the progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(futureStudioIconFile)
                while (true) {
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d("VideoGiftDownloader", "file download: $fileSizeDownloaded of $fileSize")
                }
                outputStream.flush()
                true
            } catch (e: FileNotFoundException) {
                false
            } finally {
                inputStream?.close()
                outputStream?.close()
            }
        } catch (e: IOException) {
            false
        }
    }

}
