/*
 * Tracks the album as wrappers that hold either uploaded media or, with null media, a local file
 * still being uploaded, and runs a queue of pending uploads. upload and reUpload put an entry in
 * the queue and start it at once if no other entry is waiting or uploading. uploadPhoto and
 * uploadVideo set currUploadPath, which the shared progressListener and the result handlers use to
 * find their entry. notifyUploadSuccess and notifyUploadFail update that wrapper, tell every
 * registered DataChangeListener, and emit on uploadNext. Request disposables arrive through add()
 * so that clearNet can cancel them.
 */
package com.zalrorel.winkchat.manager;

import android.content.Context;
import android.util.Log;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.beans.NetBean;
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean;
import com.zalrorel.winkchat.model.beans.Video;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.MD5;
import com.zalrorel.winkchat.utils.StringUtil;
import com.zalrorel.winkchat.utils.VideoUtil;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressListener;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;

/**
 * Singleton that keeps the album entries and a queue of pending uploads. Uploads run one at a
 * time, and a success or a failure signals uploadNext to start the next waiting entry.
 */
public class AlbumManager implements INetObserver {
    public static String TAG = "AlbumManager";


    /**
     * Application context read once when the manager is built, then used for string lookups and
     * video compression.
     */
    private Context context = SampleApplicationLike.getApp();
    /**
     * Display order of the album; wrappers with null media are placeholders for local files, and
     * removeAlbum and getAlbums rely on that distinction.
     */
    private List<AlbumWrapper> albums = new ArrayList<>();
    /**
     * Upload queue in submission order. Entries leave it on success, on cancellation or through
     * removeAlbum, but failed entries stay here flagged uploadFail so reUpload can find them.
     */
    private List<AlbumWrapper> waitUpload = new ArrayList<>();
    private List<DataChangeListener> listenerList = new ArrayList<>();
    /**
     * Passed as the upper bound to VideoUtil.rxZipVideo when a video is prepared.
     */
    public static int video_max_length = 60;
    public static int video_min_length = 3;

    /**
     * Listeners are held until unregistered and are called in registration order.
     */
    public void registerListener(DataChangeListener dataChangeListener) {
        listenerList.add(dataChangeListener);
    }

    public void unregisterListener(DataChangeListener dataChangeListener) {
        listenerList.remove(dataChangeListener);
    }

    private static volatile AlbumManager instance;

    /**
     * Double-checked locking; volatile on instance makes the fully built object visible to other
     * threads.
     */
    public static AlbumManager getInstance() {
        if (instance == null) {
            synchronized (AlbumManager.class) {
                if (instance == null) {
                    instance = new AlbumManager();
                }
            }
        }
        return instance;
    }

    /**
     * Because of subscribeOn, the emitter is stored into uploadNext on an io thread after
     * subscription, and observeOn runs each emission's handler on the main thread.
     */
    private AlbumManager() {
        // Each emission starts the next queued upload that is still waiting
        Observable.create((ObservableEmitter<Integer> context) -> uploadNext = context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    // Scans in queue order and starts only the first entry still flagged
                    // waitUpload. Failed entries have that flag cleared, so they are skipped, and
                    // if none qualify the emission does nothing.
                    for (int i = 0; i < waitUpload.size(); i++) {
                        if (waitUpload.get(i).waitUpload) {
                            if (waitUpload.get(i).type == 1) {
                                uploadPhoto(waitUpload.get(i));
                            } else {
                                uploadVideo(waitUpload.get(i));
                            }
                            break;
                        }
                    }
                }, throwable -> LogUtil.e(TAG, Log.getStackTraceString(throwable)));
    }


    /**
     * Holds one CompositeDisposable per request passed to add(); clearNet disposes them all and
     * resets the list to null.
     */
    private List<CompositeDisposable> netList;
    /**
     * Set to true once setAlbums has run, even when it was given a null list.
     */
    private boolean isGetForNet;

    /**
     * Appends to the existing list rather than replacing it, and copies each item's private flag
     * into isSelected.
     */
    public void setAlbums(List<com.zalrorel.winkchat.model.beans.Media> entitys) {
        if (entitys != null) {
            for (int i = 0; i < entitys.size(); i++) {
                com.zalrorel.winkchat.model.beans.Media e = entitys.get(i);
                AlbumWrapper media = new AlbumWrapper();
                media.media = e;
                albums.add(media);
                media.isSelected = e.isPrivate;
            }
        }
        isGetForNet = true;
    }
    /**
     * Moves one element and shifts the ones between. For example, from 0 to 2 on [A,B,C] swaps to
     * [B,A,C] and then [B,C,A].
     */
    public void swap(int fromPosition,int toPosition) {
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(albums, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(albums, i, i - 1);
            }
        }

    }

    private String log() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            ids.add(albums.get(i).media.id);
        }
        return new Gson().toJson(ids);
    }

    public boolean isGetForNet() {
        return isGetForNet;
    }

    /**
     * With true, only wrappers that have media are returned; with false, placeholders are included
     * too. The list is new, but the wrappers are the live ones.
     */
    public List<AlbumWrapper> getAlbums(boolean isOriginAlbum) {
        List<AlbumWrapper> list = new ArrayList<>();
        for (int i = 0; i < albums.size(); i++) {
            AlbumWrapper media = albums.get(i);
            if (isOriginAlbum) {
                if (media.media != null) {
                    list.add(media);
                }
            } else {
                list.add(media);
            }

        }
        return list;
    }

    private void sort() {

    }

    /**
     * When isUploading is true, path is a local upload path. When it is false, path is the media
     * id as text, so "42" matches id 42.
     */
    public void removeAlbum(boolean isUploading, String path) {
        int index = -1;
        if (isUploading) {
            for (int i = 0; i < waitUpload.size(); i++) {
                if (waitUpload.get(i).uploadPath.equals(path)) {
                    index = i;
                    break;
                }
            }
            // An entry found in the queue is removed from the queue only, and its album
            // placeholder stays.
            if (index != -1) {
                waitUpload.remove(index);
                return;
            }

            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).media == null) {
                    if (albums.get(i).uploadPath.equals(path)) {
                        index = i;
                        break;

                    }
                }
            }

            if (index != -1) {
                albums.remove(index);
            }

            // Removing the entry currently being sent cancels its requests and lets the queue move
            // on.
            if (currUploadPath.equals(path)) {
                clearNet();
                uploadNext.onNext(1);
            }

        } else {
            for (int i = 0; i < albums.size(); i++) {
                if (albums.get(i).media != null && path.equals(albums.get(i).media.id + "")) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                albums.remove(index);
            }
        }

    }

    /**
     * Returns the live queue, so a caller's changes affect the manager directly.
     */
    public List<AlbumWrapper> getWaitUpload() {
        return waitUpload;
    }

    /**
     * Puts the entry at entity.position, replacing the wrapper there. It appends when the position
     * equals the size; a larger position makes ArrayList.add throw.
     */
    public void upload(AlbumWrapper entity) {
        if (albums.size() > entity.position) {
            albums.set(entity.position, entity);
        } else {
            albums.add(entity.position, entity);
        }
        waitUpload.add(entity);
        int waitCount = 0;
        for (AlbumWrapper path : waitUpload) {
            if (path.waitUpload || path.isUploading) {
                waitCount++;
            }
        }
        // A count of exactly 1 means this entry is the only one active, so it starts now. With an
        // upload already running the count is 2, and the entry waits for uploadNext.
        if (waitCount == 1) {
            if (entity.type == 1) {
                uploadPhoto(entity);
            } else {
                uploadVideo(entity);
            }
        }
    }

    /**
     * Resets a failed queue entry with the same upload path to the waiting state with zero
     * progress.
     */
    public void reUpload(AlbumWrapper entity) {
        AlbumWrapper path = null;
        for (AlbumWrapper outer : waitUpload) {
            if (outer.uploadFail && outer.uploadPath.equals(entity.uploadPath)) {
                path = outer;
                path.uploadFail = false;
                path.waitUpload = true;
                path.isUploading = false;
                path.uploadProgress = 0;
                break;
            }
        }
        int waitCount = 0;
        for (AlbumWrapper wrapper : waitUpload) {
            if (wrapper.waitUpload || wrapper.isUploading) {
                waitCount++;
            }
        }
        // Starts only if a failed entry was found and nothing else is waiting or uploading;
        // otherwise the constructor's scan will reach it later.
        if (path != null && waitCount == 1) {
            if (entity.type == 1) {
                uploadPhoto(path);
            } else {
                uploadVideo(path);
            }
        }
    }

    /**
     * Emitter from the constructor's Observable; each onNext asks the subscriber to start the next
     * waiting entry.
     */
    private ObservableEmitter<Integer> uploadNext;
    /**
     * Path of the most recently started upload. Progress and results are matched to entries
     * through it, so only one upload can be active at a time.
     */
    String currUploadPath;


    /**
     * currUploadPath is set before the upload is handed off so that progress and result callbacks
     * can find this entry.
     */
    private void uploadPhoto(AlbumWrapper entity) {
        currUploadPath = entity.uploadPath;
        AlbumManagerEx.uploadPhoto(this,entity);
    }

    private File loadCompressedPhoto(String entity) throws Exception {
        return Luban.with(SampleApplicationLike.getApp())
                .ignoreBy(200)
                .load(currUploadPath)
                .get()
                .get(0);

    }


    public ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgressChanged(long bytesRead, long contentLength, float fraction, float speed) {
            // Converts the fraction to a truncated percent, so 0.456 becomes 45.
            int progress = (int) (fraction * 100);
            LogUtil.e(TAG, "uploadProgress:" + progress + "%");
            AndroidSchedulers.mainThread().scheduleDirect(() -> {
                for (AlbumWrapper outer : albums) {
                    // Progress is reported only while some album entry still carries the current
                    // path, so an entry that was removed gets no further updates.
                    if (!TextUtils.isEmpty(outer.uploadPath) && outer.uploadPath.equals(currUploadPath)) {
                        notifyProgressChange(currUploadPath, progress);
                        return;
                    }
                }
            });
        }

    };

    /**
     * Sends the file under the form field "photo", wrapped so that bytes written are reported to
     * progressListener.
     */
    private MultipartBody.Part createPhotoPart(File file) throws Exception {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        RequestBody progressRequestBody = ProgressHelper.withProgress(requestBody, progressListener);
        return MultipartBody.Part.createFormData("photo", file.getName(), progressRequestBody);
    }

    private static ObservableSource postPhotoPart(MultipartBody.Part part) throws Exception {
        return HttpExtendsKt.getIPost().newUploadPhoto(part);
    }

    /**
     * Registers the returned photo id in the album. A failed response becomes an exception
     * carrying the server description, so the subscriber's error path runs instead.
     */
    private static ObservableSource addPhotoToAlbum(AlbumWrapper entity, NetBean<UpLoadPhotoBean> netBean) throws Exception {
        if (netBean.ok && netBean.result != null) {
            return HttpExtendsKt.getIPost().addAlbum(entity.type, netBean.result.getId() + "");
        } else {
            throw new IllegalStateException(netBean.description);
        }
    }


    /**
     * Compressed file from the current video upload; onError deletes it.
     */
    private String videoTempPath;

    /**
     * Compresses the video, uploads it with its hash, then places the returned video at
     * entity.position. Success or failure ends in notifyUploadSuccess or notifyUploadFail.
     */
    private void uploadVideo(AlbumWrapper entity) {
        currUploadPath = entity.uploadPath;
        videoTempPath = null;
        // A zero-progress report marks the entry as uploading and clears waitUpload through
        // notifyProgressChange, so the queue counts it as active.
        progressListener.onProgressChanged(0, 0, 0, 0);
        VideoUtil.rxZipVideo(context, currUploadPath, 0, video_max_length)
                .subscribeOn(Schedulers.computation()).observeOn(Schedulers.io())
                .flatMap(file -> {
                    videoTempPath = file.getAbsolutePath();
                    HashMap<String, RequestBody> map = new HashMap<>();
                    // Sends an MD5 of the compressed file as the "hash" field alongside the video
                    // part.
                    MultiPartUtil.putRequestBodyMap(map, "hash", MD5.getStreamMD5(file.getAbsolutePath()));
                    RequestBody requestBody = RequestBody.create(MediaType.parse("video/*"), file);
                    RequestBody progressRequestBody = ProgressHelper.withProgress(requestBody, progressListener);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("video", file.getName(), progressRequestBody);
                    return HttpExtendsKt.getIPost().newUploadVideo(map, part);
                }).flatMap((NetBean<Video> entityNetBean) -> {
                    if (entityNetBean.ok && entityNetBean.result != null) {
                        // If the entry was deleted while uploading, the run is turned into an
                        // error carrying the cancel string, which onError recognises below.
                        if (entity.isDeleted) {
                            Exception exception = new Exception(context.getString(R.string.Chat_CancelUpload));
                            throw exception;
                        } else {
                            return HttpExtendsKt.getIPost().replace(entity.type, entityNetBean.result.getId(), entity.position);
                        }
                    } else {
                        throw new IllegalStateException(entityNetBean.description);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Media>(instance) {
                    @Override
                    public void onSuccess(Media data) {
                        notifyUploadSuccess(currUploadPath, data);
                    }

                    @Override
                    public boolean onError(int code, Throwable e) {
                        super.onError(code, e);
                        LogUtil.e(TAG, Log.getStackTraceString(e));
                        if (videoTempPath != null) {
                            File f = new File(videoTempPath);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                        // A matching message means the upload was cancelled. The entry is then
                        // dropped from both lists instead of being marked as failed.
                        if (e != null && context.getString(R.string.Chat_CancelUpload).equals(e.getMessage())) {
                            AlbumWrapper entity;
                            {
                                for (int i = 0; i < albums.size(); i++) {
                                    entity = albums.get(i);
                                    if (entity != null && StringUtil.isEquals(currUploadPath, entity.uploadPath)) {
                                        albums.remove(entity);
                                        break;
                                    }
                                }
                                for (int i = 0; i < waitUpload.size(); i++) {
                                    entity = waitUpload.get(i);
                                    if (entity != null && StringUtil.isEquals(currUploadPath, entity.uploadPath)) {
                                        waitUpload.remove(entity);
                                        break;
                                    }
                                }
                            }
                            // An empty path matches no entry, because notifyUploadFail skips empty
                            // paths. Listeners still hear "", and the queue still advances.
                            notifyUploadFail("");
                        } else {
                            notifyUploadFail(currUploadPath);
                        }
                        return false;
                    }
                });
    }


    /**
     * Cancels open requests and drops the singleton, so the next getInstance call builds a fresh
     * manager with empty lists.
     */
    public void destroy() {
        clearNet();
        instance = null;
    }

    private void clearNet() {
        if (netList != null) {
            for (CompositeDisposable outer : netList) {
                if (!outer.isDisposed()) {
                    outer.dispose();
                }
            }
            netList = null;
        }
    }

    /**
     * Turns the placeholder into an uploaded item, removes it from the queue, informs listeners,
     * then starts the next upload.
     */
    public void notifyUploadSuccess(String path, Media media) {

        int index = -1;
        for (int i = 0; i < waitUpload.size(); i++) {
            if (waitUpload.get(i).uploadPath.equals(path)) {
                index = i;
                break;
            }
        }
        for (AlbumWrapper outer : albums) {
            if (!TextUtils.isEmpty(outer.uploadPath) && outer.uploadPath.equals(path)) {
                // Clearing uploadPath makes later path lookups skip this entry, and adding media
                // makes getAlbums(true) include it.
                outer.uploadPath = "";
                outer.media = media;
                break;
            }
        }
        if (index > -1) {
            waitUpload.remove(index);
        }

        sort();
        for (DataChangeListener listener : listenerList) {
            listener.onUploadSuccess(path, media);
        }
        uploadNext.onNext(1);
    }

    /**
     * Marks the matching entry as failed but leaves it in the queue.
     */
    public void notifyUploadFail(String path) {
        for (AlbumWrapper outer : albums) {
            if (TextUtils.isEmpty(outer.uploadPath)) {
                continue;
            }
            if (outer.uploadPath.equals(path)) {
                outer.uploadProgress = 0;
                outer.isUploading = false;
                outer.uploadFail = true;
                // With waitUpload false, the constructor's scan skips this entry until reUpload
                // resets it.
                outer.waitUpload = false;
                break;
            }
        }
        sort();
        for (DataChangeListener listener : listenerList) {
            listener.onUploadFail(path);
        }
        // As after a success, the queue moves on once listeners have seen the result.
        uploadNext.onNext(1);
    }

    /**
     * Updating any matching entry also switches it to uploading and clears its failed and waiting
     * flags. Listeners are told even if no entry matched.
     */
    private void notifyProgressChange(String path, int progress) {
        for (AlbumWrapper entity : albums) {
            if (TextUtils.isEmpty(entity.uploadPath)) {
                continue;
            }
            if (entity.uploadPath.equals(path)) {
                entity.uploadProgress = progress;
                entity.isUploading = true;
                entity.uploadFail = false;
                entity.waitUpload = false;
                break;
            }
        }
        for (DataChangeListener listener : listenerList) {
            listener.onProgressChange(path, progress);
        }
    }

    /**
     * Wraps each request's disposable in its own CompositeDisposable and creates the list on first
     * use.
     */
    @Override
    public void add(Disposable d) {
        if (netList == null) {
            netList = new ArrayList<>();
        }
        CompositeDisposable compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(d);
        netList.add(compositeDisposable);
    }


    /**
     * Callbacks raised on upload progress, success and failure, keyed by the local upload path.
     */
    public interface DataChangeListener {
        void onUploadSuccess(String path, Media media);

        void onUploadFail(String path);

        void onProgressChange(String path, int progress);

    }
}
