/*
 * Writes timestamped app log lines into three per-level text files under the app's files
 * directory, and uploads them as a zip. Startup deletes files in that directory older than three
 * days, then opens one appending writer per level. e, w and i hand each line to a single-thread
 * pool task that writes and flushes it. uploadLog first copies the messaging SDK's log files into
 * the same directory, zips the whole directory, and after a non-empty server reply deletes the
 * logs and zips and reopens the writers.
 */
package com.zalrorel.winkchat.utils

import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.tryException
import com.netease.nimlib.sdk.NIMClient
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

object LogFileUtil {
    private val rootDir: File
    private var eos: OutputStreamWriter
    private var wos: OutputStreamWriter
    private var ios: OutputStreamWriter

    init {
        this.rootDir = File(SampleApplicationLike.getApp().filesDir,"app_log/log");
        if (!this.rootDir.exists()) {
            this.rootDir.mkdirs();
        } else {
            tryCatch{
                this.rootDir.listFiles()?.forEach {
                    // 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which still fits in an Int.
                    if (System.currentTimeMillis() - it.lastModified() >= 3 * 24 * 60 * 60 * 1000) {
                        it.delete()//删除超过3天的文件
                    }
                }
            }
        }

        // Each writer's file name is the level plus the hour it was opened, as "e" +
        // "yyyy-MM-dd-HH" + ".txt". Later lines keep going to that file until clearLogAndZipFiles
        // reopens the writers.
        this.eos = createOutputStreamWriter("e")
        this.wos = createOutputStreamWriter("w")
        this.ios = createOutputStreamWriter("i")
    }

    fun e(tag: String?, msg: String?) {
        writeLog(0, tag, msg)
    }

    fun w(tag: String?, msg: String?) {
        writeLog(1, tag, msg)
    }

    fun i(tag: String?, msg: String?) {
        writeLog(2, tag, msg)
    }

    private fun writeLog(type: Int, tag: String?, msg: String?) {
        // The time is read before the task is queued, so it stamps the call, not the moment the
        // write runs.
        val date = System.currentTimeMillis()
        ThreadPool.submitToSingleThreadPool {
            // Type 0 picks the error writer and 1 the warning writer. Any other value falls
            // through to the info writer.
            val writer = when (type) {
                0 -> eos
                1 -> wos
                else -> ios
            }
            writer.write(
                SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.CHINA
                ).format(date) + "." + (date % 1000) + " " + tag + ": " + msg + "\n"
            )
            writer.flush()
        }
    }

    suspend fun uploadLog() {
        withSingle {
            // The zip goes in a sibling "zip" folder next to "log", and its name is
            // userId_currentMillis.zip.
            val file = File(rootDir, "../zip/${UserManager.getInstance()?.userId}_${System.currentTimeMillis()}.zip")
            if (file.parentFile?.exists() == false) {
                file.parentFile?.mkdirs()
            }

            tryCatch {
                val sdkDir = File(NIMClient.getSdkStorageDirPath(), "log")
                // SDK logs are copied into rootDir under their own names, replacing same-named
                // copies, so the zip below includes them.
                sdkDir.listFiles()?.forEach {
                    val sdkLogFile = File(rootDir, it.name)
                    if (sdkLogFile.exists()) {
                        sdkLogFile.delete()
                    }
                    it.copyTo(sdkLogFile)
                }
            }

            ZipUtils.toZip(rootDir, file.outputStream(), true)
            val requestBody = MultipartBody.Part.createFormData("file", file.name, RequestBody.create(MediaType.parse("application/zip"),file) )
            val result = iPost.uploadLog(requestBody).getOrNull()
            // Local files are kept unless the upload result is non-null and non-empty.
            if(result != null && result.isNotEmpty()){
                clearLogAndZipFiles()
            }
        }
    }

    fun startUploadLog()
    {
        // Runs in the app scope and does not wait, so callers get no result or error.
        SampleApplicationLike.get().appScope.launch {
            uploadLog()
        }
    }

    private fun clearLogAndZipFiles() {
        rootDir.run {
            // Empties every folder under app_log, both log and zip, not just rootDir.
            parentFile?.listFiles()?.forEach {
                it?.listFiles()?.forEach {
                    it?.delete()
                }
            }
        }
        // Closing and recreating the writers makes new files, as the old ones were just deleted.
        eos.close()
        wos.close()
        ios.close()
        eos = createOutputStreamWriter("e")
        wos = createOutputStreamWriter("w")
        ios = createOutputStreamWriter("i")
    }

    private fun createOutputStreamWriter(level: String): OutputStreamWriter {
        return OutputStreamWriter(
            FileOutputStream(
                File(
                    rootDir, level + SimpleDateFormat(
                        "yyyy-MM-dd-HH",
                        Locale.CHINA
                    ).format(System.currentTimeMillis()) + ".txt"
                ), true
            )
        )
    }
}

/**
 * Runs block; an Exception is logged and dropped, so log housekeeping never stops the app.
 */
private fun tryCatch(block: () -> Unit) = block.tryException()
