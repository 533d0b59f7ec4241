/*
 * Downloads a chosen song into a "netMusic" folder under the app cache, adds it to the background
 * music list and records it in the music database. download() does its work in one RxJava chain:
 * the map step runs on the io scheduler and either reuses a copy already on disk or fetches the
 * file with a blocking request, writes it through createFile(), and checks its duration. The
 * result then goes to the main thread, which stores the bean, tells the music listeners and posts
 * a bus event. Any failure ends in the error callback, which shows the message as a toast and
 * reports the exception.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.bus.busBeans.SongDownloadSuccessEvent
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.retrofit.PostRequest
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.db.NetMusicBean
import com.zalrorel.winkchat.view.audio.room.fragment.MusicListFragment
import com.zalrorel.winkchat.view.audio.room.manager.BackgroundMusicManagerImpl
import com.luck.picture.lib.tools.MediaUtils
import com.tencent.bugly.crashreport.CrashReport
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

object NetMusicFileManager {
    /**
     * Created once when the object is first used; mkdirs() makes sure the folder exists before
     * createFile() resolves names inside it.
     */
    val cacheDir: File

    init {
        cacheDir =
            File(SampleApplicationLike.getApp().cacheDir, "netMusic")
                .apply {
                    mkdirs()
                }
    }


    const val SONG_DOWNLOAD_SUCCESS_MSG: String = "song_download_success_msg"

    var disposable: Disposable? = null

    fun download(bean: NetMusicBean) {
        val subscribe = Observable.just(bean)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .map { song ->
                // already downloaded: only add it to the music list
                val local = MusicListFragment.dao.getBean(bean.id)
                // The saved path is reused only when the database row has a non-empty path and the
                // file is still there; otherwise the song is downloaded again.
                if (local != null && !local.path.isNullOrEmpty() && File(local.path).exists()) {
                    song.path = local.path // the list's bean has no path: the found copy's file
                    val list = BackgroundMusicManagerImpl.musicList
                    list.add(MeLocalMedia().apply {
                        path = song.path
                        duration = MediaUtils.extractDuration(SampleApplicationLike.getApp(),false,song.path)
                        // A duration below 5000 makes the chain fail, so the error handler shows
                        // this message and nothing is stored or added.
                        if(duration<5*1000)
                            throw Exception("歌曲时长过短，点歌失败")
                        fileName = song.title
                        val uri = Uri.parse(song.path)
                        val metadata = MediaMetadataRetriever()
                        metadata.setDataSource(SampleApplicationLike.getApp(), uri)
                        // Metadata failures are ignored, which leaves title unset, and release()
                        // runs either way.
                        try {
                            title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                        } catch (e: Exception) {
                        } finally {
                            metadata.release()
                        }
                    })
                    return@map song
                }
                // execute() blocks the thread, which is acceptable here because map runs on the io
                // scheduler.
                val response = PostRequest.getPostRequest().downloadFile(song.video.url).execute()
                if(!response.isSuccessful)
                    throw Exception("下载失败")
                // createFile() must choose a free name before the body is written, so an earlier
                // download of the same title is not overwritten.
                val file = createFile(song)
                song.path = file.absolutePath
                file.createNewFile()
                FileOutputStream(file).use {
                    val byteArray = response.body()?.byteStream()?.readBytes()
                    it.write(byteArray)
                }
                val duration = MediaUtils.extractDuration(SampleApplicationLike.getApp(),false,song.path)
                if(duration<5*1000)
                    throw Exception("歌曲时长过短，点歌失败")
                // If the music list is null, the file is kept and the song is still stored by the
                // success callback, but it is not queued.
                val list = BackgroundMusicManagerImpl.musicList?:return@map song
                val uri = Uri.parse(song.path)
                val metadata = MediaMetadataRetriever()
                metadata.setDataSource(SampleApplicationLike.getApp(), uri)
                list.add(MeLocalMedia().apply {
                    path = song.path
                    this.duration = duration
                    fileName = song.title
                    try {
                        title = metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)
                    } catch (e: Exception) {
                    } finally {
                        metadata.release()
                    }
                })
                return@map song
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({song->
                song.last_get_time = System.currentTimeMillis()
                // When insert throws, the same bean is written with update instead, so a song
                // downloaded again refreshes its row and its last_get_time.
                try {
                    MusicListFragment.dao.insert(song)
                }catch (e:Exception){
                    MusicListFragment.dao.update(song)
                }
                BackgroundMusicManagerImpl.listeners.onPlayIndexUpdate(-1)
                // This runs only after the database write, so subscribers to the event can read
                // the stored row.
                RxBus2.getInstance().post(SongDownloadSuccessEvent())
            },{
                it.message?.let {message->
                    (AppManager.getAppManager().currentActivity() as? BaseActivity)
                        ?.showCustomToast(message)
                }
                // The error is reported even when it has no message and no toast was shown.
                CrashReport.postCatchedException(it)
            })
        // The subscription is handed to UserManager, which holds it from here on.
        UserManager.getInstance().add(subscribe)
    }

    private  fun createFile(bean: NetMusicBean):File{
        // The extension is taken from the last '.' in the URL. For example, ".../a.mp3" gives
        // ".mp3"; a URL with no '.' makes substring(-1) throw, so ".mp3" is used.
        val last = try {
            val url = bean.video.url
            url.substring(url.lastIndexOf('.'))
        }catch (e:Exception){
            ".mp3"
        }
        var index = 0
        var file = File(cacheDir, fileNameOf("${bean.title}$last"))
        // A name is accepted only if no such file exists and its canonical parent is cacheDir
        // itself. With title "Song" and ".mp3", the names tried are Song.mp3, then Song1.mp3, then
        // Song2.mp3, and so on.
        while(file.exists() || file.canonicalFile.parentFile != cacheDir.canonicalFile) {
            file = File(cacheDir, fileNameOf("${bean.title}${++index}$last"))
        }
        return file
    }

    private fun fileNameOf(name: String): String {
        // Slashes, backslashes and NUL characters in the title become '_' so the title stays a
        // single file name.
        return name.replace('/', '_').replace('\\', '_').replace('\u0000', '_')
    }
}
