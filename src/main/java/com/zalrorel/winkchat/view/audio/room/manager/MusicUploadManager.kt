/*
 * Uploads local music files one at a time. Each file is sent as multipart data with its MD5 hash,
 * and a second call then attaches its title and artist to the sound_id the server returns. A bean
 * passed to add becomes the current upload in data, or waits in waitDatas while another is
 * current; when an upload ends, the next waiting bean is fed back through add. Paths of pending
 * uploads are kept in a cached TreeSet under cacheKey, and haveNet, kept up to date by a network
 * listener, holds uploads back while offline and restarts the queue on reconnect. Progress and
 * results reach callers through weakly held listeners.
 */
package com.zalrorel.winkchat.view.audio.room.manager

import androidx.room.Room
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.UploadMusicBean
import com.zalrorel.winkchat.model.http.FileUploadObserver
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.UploadFileRequestBody
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil
import com.zalrorel.winkchat.receiver.NetworkChangedReceiver
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.MD5
import com.zalrorel.winkchat.utils.NetUtil
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.launchIO
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.launchSingle
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.MeLocalMedia
import com.zalrorel.winkchat.view.audio.room.db.UploadedMusicBean
import com.zalrorel.winkchat.view.audio.room.db.UploadedMusicDatabase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.TreeSet
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.awaitResponse

object MusicUploadManager {
    /**
     * Listeners are held by WeakReference, so a lambda with no other strong reference can be
     * collected and is then skipped by the null checks in the notify loops; callers must keep
     * their own reference.
     */
    val list: ArrayList<WeakReference<(SelectBean<MeLocalMedia>) -> Unit>> = arrayListOf()
    /**
     * A bean whose upload failed while offline is put back at the front, so it goes first when the
     * network returns.
     */
    val waitDatas = LinkedList<SelectBean<MeLocalMedia>>()
    /**
     * Set even while offline, so a non-null data with uploading false means the bean is held until
     * reconnect.
     */
    var data: SelectBean<MeLocalMedia>? = null
    /**
     * Whether the bean in data is being sent now, not held while offline.
     */
    private var uploading = false
    /**
     * Shared by every upload for the 200 ms progress throttle.
     */
    var time: Long = 0L
    val dao = Room.databaseBuilder(
        SampleApplicationLike.getApp(),
        UploadedMusicDatabase::class.java,
        "upload_music"
    ).build().dao()
    /**
     * Read once when the object is created; afterwards updated by the listener below and by the
     * failure path in add.
     */
    var haveNet: Boolean = NetUtil.isNetworkAvailable(SampleApplicationLike.getApp())
    val cacheKey = "upload_music"

    init {
        NetUtil.registerNetworkStatusChangedListener(object : NetworkChangedReceiver.OnNetworkStatusChangedListener {
            override fun onDisconnected() {
                haveNet = false
            }

            override fun onConnected(networkType: NetworkChangedReceiver.NetworkType?) {
                // Repeated connect events are ignored, so only the first one after a disconnect
                // can restart the queue.
                if (haveNet) return
                haveNet = true
                // An upload still running goes on, and the queue follows it when it ends.
                if (uploading) return
                // The held bean is retried first, otherwise the head of waitDatas; data is cleared
                // so add takes t as the new current bean instead of queuing it behind itself.
                val t = data ?: waitDatas.removeFirstOrNull() ?: return
                data = null
                add(t)
            }
        })
    }

    fun addListener(listener: (SelectBean<MeLocalMedia>) -> Unit) {
        list += WeakReference(listener)
    }

    fun removeListener(listener: (SelectBean<MeLocalMedia>) -> Unit) {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            val w = iterator.next()
            // Cleared references are dropped along with the match, so removal needs the same
            // function object that was added.
            if (w.get() == null || w.get() == listener) {
                iterator.remove()
            }
        }
    }

    fun add(bean: SelectBean<MeLocalMedia>) {
        // Remember the path as a pending upload
        launchSingle {
            // The set is read, changed and written back whole; a path added twice is stored once.
            val cacheSet: TreeSet<String>? =
                CacheManager.get(cacheKey, typeOf<TreeSet<String>>().javaType)
            if (cacheSet != null) {
                cacheSet.add(bean.t.path)
                CacheManager.put(cacheKey, cacheSet)
            } else {
                val set = TreeSet<String>()
                set.add(bean.t.path)
                CacheManager.put(cacheKey, set)
            }
        }
        // For example, adding A then B while A runs leaves A in data and B in waitDatas, and B
        // starts from the check at the end of A's coroutine.
        if (data != null) {
            waitDatas += bean
            return
        } else {
            data = bean
        }
        // Offline, the bean stays in data without starting; onConnected later clears data and adds
        // it again.
        if (!haveNet) return
        uploading = true
        launchMain {
            try {
                val file = File(bean.t.path)
                val requestBodyMap: MutableMap<String, RequestBody> = HashMap()
                // The MD5 goes in a text part named "hash" next to the file part.
                MultiPartUtil.putRequestBodyMap(
                    requestBodyMap,
                    "hash",
                    MD5.getStreamMD5(bean.t.path)
                )
                val fileUploadObserver = object : FileUploadObserver<ResponseBody>() {
                    override fun onProgress(progress: Int) {
                        // Notify listeners at most every 200 ms
                        val c = System.currentTimeMillis()
                        // With the last notice at 1000 ms, progress at 1150 is dropped and
                        // progress at 1250 is sent; time starts at 0, so the first call passes.
                        if (c - time < 200) {
                            return
                        }
                        time = c
                        bean.progress = progress
                        // Progress with isSelect false marks a running upload; the final notices
                        // use progress -1 with isSelect true for success or false for failure.
                        bean.isSelect = false
                        for (w in list) {
                            w.get()?.invoke(bean)
                        }
                    }

                    override fun onUpLoadSuccess(t: ResponseBody?) {
                    }

                    override fun onUpLoadFail(t: Throwable?) {
                    }
                }
                // The observer only reports progress; the result and any error arrive through
                // uploadMusic below.
                val requestBody = UploadFileRequestBody(file, fileUploadObserver)
                val part = MultipartBody.Part.createFormData("sound", file.name, requestBody)
                val result = uploadMusic(requestBodyMap, part)
                // The file upload returns a sound_id, and this second call attaches title and
                // artist to it; a missing title or artist is sent as an empty string. An error
                // status or an answer that is not ok fails the upload with the server's message.
                val response = iPost.uploadMusic(result.sound_id, bean.t.title ?: "", bean.t.artist ?: "")
                    .awaitResponse()
                if (!response.isSuccessful || response.body()?.ok != true) {
                    throw Exception(response.body()?.description ?: response.message())
                }
                (AppManager.getAppManager().currentActivity() as? BaseActivity)?.showCustomToast(
                    AppManager.getAppManager().currentActivity().getString(R.string.Music_UploadSuccess)
                )
                // Runs on IO, and insert errors are swallowed, so a database failure can't turn a
                // finished upload into a failed one.
                launchIO {
                    try {
                        dao.insert(UploadedMusicBean(bean.t.path))
                    } catch (e: Exception) {
                    }
                }
                bean.progress = -1
                bean.isSelect = true
                for (w in list) {
                    w.get()?.invoke(bean)
                }
                // Success drops the path from the pending set, and an empty set removes the key
                // rather than storing an empty set.
                launchSingle {
                    val cacheSet: TreeSet<String>? =
                        CacheManager.get(cacheKey, typeOf<TreeSet<String>>().javaType)
                    if (cacheSet != null) {
                        cacheSet.remove(bean.t.path)
                    }
                    if (cacheSet.isNullOrEmpty()) {
                        CacheManager.remove(cacheKey)
                    } else {
                        CacheManager.put(cacheKey, cacheSet)
                    }
                }
            } catch (e: Exception) {
                e.upload()
                // The message is the server description thrown above, and it picks the toast; any
                // other message shows none.
                when (e.message) {
                    "READFILE_FAIL", "ARTIST_EMPTY", "TITLE_EMPTY", "SOUND_EMPTY", "MIMETYPE_INVALID" -> {
                        (AppManager.getAppManager().currentActivity() as? BaseActivity)?.showCustomToast(
                            AppManager.getAppManager().currentActivity()
                                .getString(R.string.Live_UploadFailedOnlyMp3Type)
                        )
                    }
                    "DURATION_EMPTY", "SOUND_INVALID" -> {
                        (AppManager.getAppManager().currentActivity() as? BaseActivity)?.showCustomToast(
                            R.string.Live_FileIsInvalidCheckFileTip.toText()
                        )
                    }
                }

                bean.progress = -1
                bean.isSelect = false
                // Offline, the bean goes back to the head of waitDatas and its path stays cached,
                // so reconnect retries it; online, the path is dropped and the bean is not
                // retried.
                if (!NetUtil.isNetworkAvailable(SampleApplicationLike.getApp())) {
                    haveNet = false
                    waitDatas.addFirst(bean)
                } else {
                    launchSingle {
                        val cacheSet: TreeSet<String>? =
                            CacheManager.get(cacheKey, typeOf<TreeSet<String>>().javaType)
                        if (cacheSet != null) {
                            cacheSet.remove(bean.t.path)
                        }
                        if (cacheSet.isNullOrEmpty()) {
                            CacheManager.remove(cacheKey)
                        } else {
                            CacheManager.put(cacheKey, cacheSet)
                        }
                    }
                }

                for (w in list) {
                    w.get()?.invoke(bean)
                }
            } finally {
                // Runs on both paths, so the add call below finds the slot empty.
                data = null
                uploading = false
            }
            // When offline, this moves the re-queued bean into data without starting it, since add
            // returns at the haveNet check.
            if (!waitDatas.isNullOrEmpty()) {
                val b = waitDatas.removeFirst()
                add(b)
            }
        }
    }

    /**
     * Bridges the RxJava upload to a coroutine: the request runs on the IO scheduler, the result
     * is delivered on the main thread, and it resumes add with the parsed bean or throws the error
     * into add's catch.
     */
    private suspend inline fun uploadMusic(
        requestBodyMap: Map<String, RequestBody>,
        part: MultipartBody.Part
    ): UploadMusicBean {
        return suspendCoroutine { cont ->
            iPost.uploadMusic(requestBodyMap, part).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(object :
                    NetResult<UploadMusicBean>(INetObserver.NoNetObserver.getInstance()) {
                    override fun onSuccess(result: UploadMusicBean) {
                        cont.resume(result)
                    }

                    override fun onError(code: Int, t: Throwable): Boolean {
                        cont.resumeWithException(t)
                        // The continuation is resumed before the base handler runs, and its return
                        // value is passed on unchanged.
                        return super.onError(code, t)
                    }
                })
        }
    }
}
