/*
 * Queues local video files for upload one at a time, then turns each uploaded video into a moment
 * with a second request, reporting progress, success and errors to registered callbacks. A handler
 * on the main looper drives the chain: each finished, failed or cancelled request posts
 * upload_to_net, which takes the next path from the wait list until it is empty. A successful
 * upload posts a bind_to_user message carrying "id;path", and binds are spaced at least 2500 ms
 * apart using lastBindTime. The allVideo list holds server entries plus one placeholder per local
 * file, found by its cover big_url. Failures are kept in uploadErrors so reUpload can retry either
 * the whole upload or only the bind.
 */
package com.zalrorel.winkchat.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.Moment2;
import com.zalrorel.winkchat.model.beans.wapper.DeleteMomentWarpper;
import com.zalrorel.winkchat.model.beans.wapper.VideoWapper;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.MultiPartUtil;
import com.zalrorel.winkchat.utils.MD5;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.view.toast.IToast;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadVideoManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UploadVideoManager instance;

    /**
     * Message code that makes the handler start the next queued upload.
     */
    public final static int upload_to_net = 388;

    /**
     * Message code for a bind; its obj is the String "videoId;filePath".
     */
    public final static int bind_to_user = 399;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == upload_to_net) uploadToNet();
            if (msg.what == bind_to_user) {
                // The obj is built as id + ";" + path by the upload response or by reUpload, so
                // ss[0] is the server video id and ss[1] the local path.
                String str = (String) msg.obj;
                String[] ss = str.split(";");
                bindToUser(Long.parseLong(ss[0]), ss[1]);
            }
        }
    };

    /*     *//*****************************************下面是各种队列维护*******************************************//*    */
    //等待上传的视频路径列表
    private List<String> waitUploadFilePaths;

    //正在上传的视频
    private Map<String, Call> uploadingFile;

    //正在上传的视频进度队列
    private Map<String, Integer> uploadingFileProgress;

    //上传出错的视频id单独维护一列，为了断点续传
    private Map<String, UploadError> uploadErrors;

    /**
     * Start time of the most recent bind request; it begins at 0, so the first bind is never
     * delayed.
     */
    private long lastBindTime;

    /**
     * Bind messages still waiting in the handler, keyed by file path, with the obj they carry.
     */
    private Map<String, String> pendingBinds = new HashMap<>();

    /*****************************************结束*********************************************/

    private UploadVideoManager() {
        // The fields have no initializers, so every check here passes; 9 is only an initial
        // capacity.
        if (waitUploadFilePaths == null) {
            waitUploadFilePaths = new ArrayList<>(9);
        }

        if (uploadingFile == null) {
            uploadingFile = new HashMap<>(9);
        }

        if (uploadingFileProgress == null) {
            uploadingFileProgress = new HashMap<>(9);
        }

        if (uploadErrors == null) {
            uploadErrors = new HashMap<>();
        }
    }

    public static UploadVideoManager getInstance() {
        if (instance == null) {
            synchronized (UploadVideoManager.class) {
                if (instance == null) {
                    instance = new UploadVideoManager();
                }
            }
        }
        return instance;
    }

    private List<UploadCallback> uploadCallbacks;

    /**
     * Removes queued messages first so no new upload or bind starts, then cancels running calls;
     * their onFailure sees isCanceled and posts upload_to_net, which finds the wait list empty and
     * stops. Nulling allVideo lets the next setNetVideo fill it again; uploadErrors and
     * pendingBinds are left as they are.
     */
    public void clearAll() {
        handler.removeMessages(bind_to_user);
        handler.removeMessages(upload_to_net);
        Set<String> paths = uploadingFile.keySet();
        if (!uploadingFile.isEmpty()) {
            for (String p : paths) {
                uploadingFile.get(p).cancel();
            }
        }

        waitUploadFilePaths.clear();
        uploadingFileProgress.clear();
        uploadingFile.clear();
        allVideo = null;
    }

    /**
     * Duplicates are not checked, so a callback added twice is notified twice.
     */
    public void addUploadCallback(UploadCallback uploadCallback) {
        if (uploadCallback == null) {
            return;
        }
        if (uploadCallbacks == null) {
            uploadCallbacks = new ArrayList<>();
        }
        uploadCallbacks.add(uploadCallback);
    }

    public void removeUploadCallback(UploadCallback uploadCallback) {
        if (uploadCallbacks != null) {
            if (!uploadCallbacks.isEmpty() && uploadCallback != null) {
                // List.remove drops only the first matching entry.
                uploadCallbacks.remove(uploadCallback);
            }
        }
    }

    //添加视频上传到队列
    public void upload(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("file path is empty");
        }
        // The placeholder is added before queuing so the list already shows the file at progress
        // 0.
        addToVideoList(filePath);
        waitUploadFilePaths.add(filePath);

        // The chain is started only when nothing is tracked in uploadingFile; otherwise the
        // running chain reaches this path later. A path keeps its entry between upload success and
        // bind, so new uploads also wait for pending binds.
        if (uploadingFile.isEmpty()) {
            handler.sendEmptyMessage(upload_to_net);
        }
    }

    //续传
    public void reUpload(String videoFilePath) {
        if (uploadErrors.containsKey(videoFilePath)) {
            Message msg = Message.obtain();
            msg.what = bind_to_user;

            UploadError err = uploadErrors.get(videoFilePath);
            uploadErrors.remove(videoFilePath);
            // An id below 0 means the server never received the file, so the whole upload is
            // queued again; otherwise only the bind is retried with the stored id.
            if (err.id < 0) {
                //没有视频id，重新上传
                waitUploadFilePaths.add(videoFilePath);
                if (uploadingFile.isEmpty()) {
                    handler.sendEmptyMessage(upload_to_net);
                }
            } else {
                msg.obj = err.id + ";" + videoFilePath;
                // Stores the same String instance as msg.obj, because Handler matches message
                // objects by identity; cancelUpload relies on this to find the queued bind.
                pendingBinds.put(videoFilePath, (String) msg.obj);
                if (System.currentTimeMillis() - lastBindTime < 2500) {
                    // Keeps binds 2500 ms apart: if the last bind started 1000 ms ago, the message
                    // waits 1500 ms.
                    handler.sendMessageDelayed(msg, 2500 - (System.currentTimeMillis() - lastBindTime));
                } else {
                    handler.sendMessage(msg);
                }
            }
        }
    }

    public void cancelUpload(String videoFilePath) {
        String pendingBind = pendingBinds.remove(videoFilePath);
        // A path whose bind message is still queued remains in uploadingFile with its already
        // finished upload call.
        boolean bindDropped = pendingBind != null && handler.hasMessages(bind_to_user, pendingBind);
        if (bindDropped) {
            handler.removeMessages(bind_to_user, pendingBind);
        }
        if (uploadingFile.containsKey(videoFilePath)) {
            uploadingFile.get(videoFilePath).cancel();
            uploadingFile.remove(videoFilePath);
            // Cancelling that finished call fires no callback, so nothing else would post
            // upload_to_net; a call still running instead reaches onFailure with isCanceled set,
            // which posts it.
            if (bindDropped) {
                handler.sendEmptyMessage(upload_to_net);
            }
        } else if (uploadErrors.containsKey(videoFilePath)) {
            uploadErrors.remove(videoFilePath);
        } else {
            waitUploadFilePaths.remove(videoFilePath);
        }
        delVideo(videoFilePath);
        delFile(videoFilePath);
    }

    /**
     * Only a regular file is deleted; a missing path or a directory is ignored, and the result of
     * delete is not checked.
     */
    private void delFile(String videoFilePath) {
        if (TextUtils.isEmpty(videoFilePath)) {
            return;
        }
        File temp = new File(videoFilePath);
        if (temp.exists() && temp.isFile()) {
            temp.delete();
        }
    }

    private void uploadToNet() {
        // An empty wait list ends the chain; it restarts only when upload or reUpload posts
        // upload_to_net.
        if (waitUploadFilePaths.isEmpty()) {
            //上传队列没有了，处理完毕（成功）
            return;
        }
        String filePath = waitUploadFilePaths.get(0);
        Log.i("upload", "start upload video" + filePath);
        // Removed before the existence check, so a vanished file is skipped, and the message below
        // moves on to the next path.
        waitUploadFilePaths.remove(0);

        if (!new File(filePath).exists()) {
            handler.sendEmptyMessage(upload_to_net);
            return;
        }

        HashMap<String, RequestBody> map = new HashMap<>();
        // The hash is computed here, on the main looper, before the request is built.
        MultiPartUtil.putRequestBodyMap(map, "hash", MD5.getStreamMD5(filePath));

        MultipartBody.Part part = MultiPartUtil.prepareFilePartWithProgress("video", filePath, new ProgressUIListener() {
            @Override
            public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                // The cast truncates, so a percent of 0.456 is reported as 45.
                notifyUploadProgress(filePath, (int) (100 * percent));
            }
        });

        Call<VideoWapper> call = HttpExtendsKt.getIPost().uploadVideo(map, part);
        // Tracked before enqueue so cancelUpload and clearAll can reach it; after a success the
        // entry stays until bindToUser replaces it with the bind call.
        uploadingFile.put(filePath, call);
        call.enqueue(new Callback<VideoWapper>() {
            @Override
            public void onResponse(Call<VideoWapper> call, Response<VideoWapper> response) {
                VideoWapper videoWapper = response.body();
                if (videoWapper == null) {
                    // A null body, such as on an HTTP error status, goes to onFailure as a plain
                    // Exception, so the generic upload error text is used.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if (videoWapper.getOk() && videoWapper.getResult() != null) {
                    Message msg = Message.obtain();
                    msg.obj = videoWapper.getResult().getId() + ";" + filePath;
                    msg.what = bind_to_user;
                    pendingBinds.put(filePath, (String) msg.obj);
                    // With the same spacing as reUpload: 2600 ms after the last bind the message
                    // is sent at once, 1000 ms after it is delayed 1500 ms.
                    if (System.currentTimeMillis() - lastBindTime > 2500) {
                        handler.sendMessage(msg);
                    } else {
                        handler.sendMessageDelayed(msg, 2500 - (System.currentTimeMillis() - lastBindTime));
                    }
                } else {
                    // Two known server descriptions get localized toasts; any other description is
                    // shown as it is.
                    if ("DURATION_TOO_LONG".equals(videoWapper.getDescription())) {
                        IToast.show(SampleApplicationLike.getApp(), SampleApplicationLike.getApp().getResources().getString(R.string.UserInfo_VideoLong));
                    } else if ("UPLOAD_VIDEO".equals(videoWapper.getDescription())) {
                        IToast.show(SampleApplicationLike.getApp(), SampleApplicationLike.getApp().getResources().getString(R.string.Music_ErrorFile));
                    } else {
                        Toast.makeText(SampleApplicationLike.getApp(), videoWapper.getDescription(), Toast.LENGTH_LONG).show();
                    }
                    // UploadException carries the server description into onFailure as the stored
                    // error text.
                    onFailure(call, new UploadException(videoWapper.getDescription()));
                }
            }

            @Override
            public void onFailure(Call<VideoWapper> call, Throwable t) {
                if (uploadingFile.containsKey(filePath)) {
                    uploadingFile.remove(filePath);
                }
                // A cancelled call is not treated as an error: no uploadErrors entry and no
                // callback, only the move to the next path.
                if (call.isCanceled()) {
                    uploadingFileProgress.remove(filePath);
                    handler.sendEmptyMessage(upload_to_net);
                    return;
                }
                String error;
                // UploadException carries the server's description. Any other throwable, such as
                // a network error, gets the generic message.
                if (t instanceof UploadException) {
                    error = t.getMessage();
                } else {
                    error = SampleApplicationLike.getApp().getString(R.string.UserInfo_UploadError);
                }
                // An id of -1 records that the server has no video yet, which makes reUpload queue
                // the full upload again.
                uploadErrors.put(filePath, new UploadError(-1, error));

                //通知回调接口
                notifyUploadError(filePath, error);

                if (uploadingFileProgress.containsKey(filePath)) {
                    uploadingFileProgress.remove(filePath);
                }
                // Posted after every failure so one bad file does not stop the rest of the queue.
                handler.sendEmptyMessage(upload_to_net);
            }
        });
    }

    public List<String> getWaitUploadFilePaths() {
        // Returns a copy, so callers cannot change the queue through it.
        List<String> temp = new ArrayList<>();
        if (waitUploadFilePaths.isEmpty()) {
            return temp;
        }
        for (int i = 0; i < waitUploadFilePaths.size(); i++) {
            temp.add(waitUploadFilePaths.get(i));
        }
        return temp;
    }

    /**
     * Includes paths whose bind is running or whose upload finished and awaits its bind, not only
     * files being sent.
     */
    public List<String> getUploadingFilePaths() {
        List<String> temp = new ArrayList<>();
        if (uploadingFile.isEmpty()) {
            return temp;
        }
        Set<String> paths = uploadingFile.keySet();
        for (String p : paths) {
            temp.add(p);
        }
        return temp;
    }

    public List<String> getUploadErrorFilePaths() {
        List<String> temp = new ArrayList<>();
        if (uploadErrors.isEmpty()) {
            return temp;
        }
        Set<String> paths = uploadErrors.keySet();
        for (String p : paths) {
            temp.add(p);
        }
        return temp;
    }

    /**
     * Null when the path has no recorded error.
     */
    public String queryErrorCause(String videoFilePath) {
        if (uploadErrors.containsKey(videoFilePath)) {
            return uploadErrors.get(videoFilePath).errDesc;
        }
        return null;
    }

    /**
     * Gives -1 both for an unknown path and for an error recorded before the server had the video.
     */
    public long queryErrorVideoId(String videoFilePath) {
        if (uploadErrors.containsKey(videoFilePath)) {
            return uploadErrors.get(videoFilePath).id;
        }
        return -1;
    }

    public Map<String, Integer> getUploadingFileProgress() {
        // The live map, not a copy; a path's entry is removed when it finishes, fails or is
        // cancelled.
        return uploadingFileProgress;
    }

    private void bindToUser(long id, String filePath) {
        Log.i("upload", "start bind to user,file is " + filePath);
        // Set when the bind starts; the 2500 ms spacing in reUpload and the upload response is
        // measured from here.
        lastBindTime = System.currentTimeMillis();
        pendingBinds.remove(filePath);
        Call<Moment2> call = HttpExtendsKt.getIPost().createMoment(id, 8);
        // Replaces the finished upload call, so cancelUpload now cancels the bind.
        uploadingFile.put(filePath, call);
        call.enqueue(new Callback<Moment2>() {
            @Override
            public void onResponse(Call<Moment2> call, Response<Moment2> response) {
                Moment2 moment = response.body();
                if (moment == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if (uploadingFile.containsKey(filePath)) {
                    uploadingFile.remove(filePath);
                }
                if (moment.getResult() != null) {
                    // Clears the error left by an earlier failed attempt when a retried bind
                    // succeeds.
                    if (uploadErrors.containsKey(filePath)) {
                        uploadErrors.remove(filePath);
                    }
                    // The server entry is marked finished before updateMomentInfo swaps it in for
                    // the placeholder and sends the new order.
                    moment.getResult().setProgress(100);
                    moment.getResult().setUploading(false);
                    updateMomentInfo(filePath, moment.getResult());
                    //通知回调接口
                    notifyUploadSuccess(filePath, moment.getResult());
                    if (uploadingFileProgress.containsKey(filePath)) {
                        uploadingFileProgress.remove(filePath);
                    }
                    handler.sendEmptyMessage(upload_to_net);

                } else {
                    Toast.makeText(SampleApplicationLike.getApp(), moment.getDescription(), Toast.LENGTH_LONG).show();
                    onFailure(call, new UploadException(moment.getDescription()));
                }
            }

            @Override
            public void onFailure(Call<Moment2> call, Throwable t) {
                if (uploadingFile.containsKey(filePath)) {
                    uploadingFile.remove(filePath);
                }
                if (call.isCanceled()) {
                    uploadingFileProgress.remove(filePath);
                    handler.sendEmptyMessage(upload_to_net);
                    return;
                }
                String error;
                if (t instanceof UploadException) {
                    error = t.getMessage();
                } else {
                    error = SampleApplicationLike.getApp().getString(R.string.UserInfo_UploadError);
                }
                // Unlike an upload failure, the real video id is kept so reUpload retries only the
                // bind.
                uploadErrors.put(filePath, new UploadError(id, error));
                //通知回调接口
                notifyUploadError(filePath, error);

                if (uploadingFileProgress.containsKey(filePath)) {
                    uploadingFileProgress.remove(filePath);
                }
                handler.sendEmptyMessage(upload_to_net);
            }
        });
    }

    /**
     * Callbacks run in the order they were added, on whatever thread delivered the response.
     */
    private void notifyUploadSuccess(String filePath, Moment.result result) {
        if (uploadCallbacks != null) {
            if (!uploadCallbacks.isEmpty()) {
                for (int i = 0; i < uploadCallbacks.size(); i++) {
                    uploadCallbacks.get(i).onUploadSuccess(filePath, result);
                }
            }
        }
    }

    private void notifyUploadError(String filePath, String errorMsg) {
        // The placeholder is updated before callbacks run, so listeners reading getAllVideo
        // already see the error.
        updateUploadErrorVideoInfo(filePath, errorMsg);

        if (uploadCallbacks != null) {
            if (!uploadCallbacks.isEmpty()) {
                for (int i = 0; i < uploadCallbacks.size(); i++) {
                    uploadCallbacks.get(i).onUploadError(filePath, errorMsg);
                }
            }
        }
    }

    private void notifyUploadProgress(String filePath, int progress) {
        // Progress is stored in uploadingFileProgress and on the placeholder before callbacks run.
        updateUploadProgress(filePath, progress);

        if (uploadCallbacks != null) {
            if (!uploadCallbacks.isEmpty()) {
                for (int i = 0; i < uploadCallbacks.size(); i++) {
                    uploadCallbacks.get(i).onUploadProgress(filePath, progress);
                }
            }
        }
    }

    /**
     * Listener for upload events; onUploadSuccess receives the server entry that replaced the
     * placeholder for that path.
     */
    public interface UploadCallback {
        void onUploadSuccess(String filePath, Moment.result result);

        void onUploadProgress(String filePath, int percent);

        void onUploadError(String filePath, String errorMsg);
    }

    private void updateUploadProgress(String filePath, int per) {
        uploadingFileProgress.put(filePath, per);
        if (allVideo == null || allVideo.isEmpty()) return;
        for (int i = 0; i < allVideo.size(); i++) {
            // Matches on cover big_url because addToVideoList stores the local path there; only
            // the first match changes.
            if (allVideo.get(i).getVideo().getCover().getBig_url().equals(filePath)) {
                allVideo.get(i).setProgress(per);
                allVideo.get(i).setUploading(true);
                break;
            }
        }
    }

    private void updateUploadErrorVideoInfo(String filePath, String errorMsg) {
        if (allVideo == null || allVideo.isEmpty()) return;
        for (int i = 0; i < allVideo.size(); i++) {
            if (allVideo.get(i).getVideo().getCover().getBig_url().equals(filePath)) {
                allVideo.get(i).setErr(errorMsg);
                // Uploading stays true, so the entry stays marked unfinished next to its error
                // text.
                allVideo.get(i).setUploading(true);
                break;
            }
        }
    }

    /**
     * Null until setNetVideo runs and again after clearAll; the order here is the order sent by
     * updateOrder.
     */
    private List<Moment.result> allVideo;

    public void setNetVideo(List<Moment.result> result) {
        // Fills the list only once; later calls do nothing until clearAll sets it to null. Items
        // are copied into a new list, so the caller's list is not shared.
        if (result != null && allVideo == null) {
            allVideo = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                allVideo.add(result.get(i));
            }
        }
    }

    public List<Moment.result> getAllVideo() {
        return allVideo;
    }

    public void delVideo(long id) {
        if (allVideo == null) return;
        int index = -1;
        for (int i = 0; i < allVideo.size(); i++) {
            // Entries with an empty id, such as placeholders, are skipped; Long.parseLong throws
            // if a stored id is not numeric.
            if (allVideo.get(i).getId() != null && !TextUtils.isEmpty(allVideo.get(i).getId()) && Long.parseLong(allVideo.get(i).getId()) == id) {
                index = i;
                break;
            }
        }
        if (index < 0) return;

        allVideo.remove(index);
    }


    /**
     * Removes the first entry whose big_url equals the path; unlike swapPosition, it sends no new
     * order.
     */
    private void delVideo(String filePath) {
        if (allVideo == null) return;
        int index = -1;
        for (int i = 0; i < allVideo.size(); i++) {
            if (allVideo.get(i).getVideo().getCover().getBig_url().equals(filePath)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;

        allVideo.remove(index);
    }

    /**
     * Moves one item by adjacent swaps, keeping the others in order: from 1 to 3 on [A,B,C,D]
     * gives [A,C,B,D], then [A,C,D,B].
     */
    public void swapPosition(int from, int to) {
        if (from < to) {
            while (from < to) {
                // The first argument is read before ++from runs, so each swap is between from and
                // from + 1.
                Collections.swap(allVideo, from, ++from);
            }
        } else {
            while (from > to) {
                Collections.swap(allVideo, from, --from);
            }
        }
        updateOrder();
    }

    /**
     * The server entry takes the placeholder's index, so the user's chosen position survives the
     * upload.
     */
    private void updateMomentInfo(String filePath, Moment.result result) {
        if (allVideo == null) return;
        int index = -1;
        for (int i = 0; i < allVideo.size(); i++) {
            if (allVideo.get(i).getVideo().getCover().getBig_url().equals(filePath)) {
                index = i;
                break;
            }
        }
        if (index < 0) return;
        allVideo.remove(index);
        allVideo.add(index, result);
        updateOrder();
    }

    /**
     * Sends the ids in list order as JSON; the response and any failure are ignored.
     */
    private void updateOrder() {
        if (allVideo == null || allVideo.isEmpty()) return;

        final List<Long> orders = new ArrayList<>();

        for (int i = 0; i < allVideo.size(); i++) {
            String id = allVideo.get(i).getId();
            // Placeholders without ids are left out: [5, placeholder, 7] sends [5,7].
            if (!TextUtils.isEmpty(id)) {
                orders.add(Long.parseLong(id));
            }
        }

        HttpExtendsKt.getIPost()
                .updateMoments(StringExtendFunKt.toJson(orders))
                .enqueue(new Callback<DeleteMomentWarpper>() {
                    @Override
                    public void onResponse(Call<DeleteMomentWarpper> call, Response<DeleteMomentWarpper> response) {

                    }

                    @Override
                    public void onFailure(Call<DeleteMomentWarpper> call, Throwable t) {

                    }
                });
    }

    public interface QueryVideo {
        void onSuccess(List<Moment.result> result);

        void onError(String error);
    }

    /**
     * setNetVideo must have run first, since the placeholder is added to allVideo directly; it
     * goes to the end of the list.
     */
    private void addToVideoList(String filePath) {
        Moment.result videoInfo = new Moment.result();
        videoInfo.setVideo(new Moment.result.video());
        videoInfo.getVideo().setCover(new Moment.result.video.cover());
        videoInfo.getVideo().getCover().setBig_url(filePath);
        videoInfo.setErr(null);
        videoInfo.setUploading(true);
        videoInfo.setProgress(0);
        allVideo.add(videoInfo);
    }

    /**
     * Kept per path for reUpload; errDesc is what queryErrorCause returns.
     */
    private static class UploadError {
        public long id; //视频id，上传失败时为 -1
        public String errDesc;

        public UploadError(long id, String errDesc) {
            this.id = id;
            this.errDesc = errDesc;
        }
    }

    /**
     * Marks failures whose message is server text, which onFailure stores instead of the generic
     * error string.
     */
    private static class UploadException extends Exception {
        public UploadException(String message) {
            super(message);
        }


    }


}
