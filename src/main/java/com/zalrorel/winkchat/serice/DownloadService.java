/*
 * Downloads a file, normally an APK, over HTTP inside an Android Service, shows a progress
 * notification, and then opens the system installer on the result. Callers use the static
 * startDownload to start a download through startService, or bindDownload to also receive progress
 * and result callbacks through the MBinder that onBind returns. Both entry points pass the same
 * intent extras. The private startDownload streams the body to a temp file with OkHttp, reports
 * progress about once a second, and posts the notification updates and the final
 * rename-and-install step to the "default" HandlerPool. The urls list, notifyId and finishPath
 * fields are shared by all downloads and are touched from OkHttp's callback thread as well as from
 * posted tasks.
 */
package com.zalrorel.winkchat.serice;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.listener.DownloadListener;
import com.zalrorel.winkchat.model.beans.SelectBean;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.JumpUtilKt;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.PermissionsUtil;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.view.toast.IToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class DownloadService extends Service {

    /**
     * Intent extra keys. Both static entry points write them, and onBind and onStartCommand read
     * them back, using 0 when an icon extra is absent.
     */
    public static final String DOWNLOAD_URL = "url";
    public static final String DOWNLOAD_PATH = "path";
    public static final String NOTIFY_LARGE_ICON = "large_icon";
    public static final String NOTIFY_SMALL_ICON = "small_icon";


    /**
     * URLs with a download in progress. startDownload refuses a URL already listed here, and the
     * failure, non-200, exception and completion paths remove it again.
     */
    private List<String> urls = new ArrayList<>();
    private final String FILE_DIR = C.CACHE_DIR;

    /**
     * Notification id counter. Each download takes the pre-incremented value, so the first
     * download uses 2, and that id is later used to update or cancel the download's notification.
     */
    int notifyId = 1;

    /**
     * Binder handed out by onBind. It stays null for downloads started only through startService,
     * which is why every listener call on it is null-checked.
     */
    MBinder mBinder = null;

    /**
     * Reports nothing back to the caller. After requestInstallAppPermission calls onPermissionOk,
     * it starts the service with the extras and, on Android 8.0 and later, registers a
     * minimum-importance channel whose id, package name plus ".update", is the one
     * createNotification builds notifications on.
     */
    public static void startDownload(
            @NonNull FragmentActivity activity,
            @NonNull String url,
            @Nullable String filePath,
            @DrawableRes int largeIcon,
            @DrawableRes int smallIcon) {
        PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnOkPermissionCallBack() {
            @Override
            public void onPermissionOk() {
                Intent intent = new Intent(activity, DownloadService.class);
                intent.putExtra(DOWNLOAD_URL, url);
                intent.putExtra(DOWNLOAD_PATH, filePath);
                intent.putExtra(NOTIFY_LARGE_ICON, largeIcon);
                intent.putExtra(NOTIFY_SMALL_ICON, smallIcon);
                activity.startService(intent);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String name =
                            activity.getString(R.string.Updated_NewVersion);// 。8.0版本适配通知
                    NotificationChannel chan1 = new NotificationChannel(
                            activity.getPackageName() + ".update",
                            name,
                            NotificationManager.IMPORTANCE_MIN);
                    NotificationManager manager =
                            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(chan1);
                }

            }
        });

    }

    /**
     * 绑定下载.可以回调下载进度与结果
     *
     * @param activity         当前页面
     * @param url              路径
     * @param filePath         文件保存地址
     * @param largeIcon        通知大图标
     * @param smallIcon        通知小图标
     * @param downloadListener 下载结果回调
     */
    public static void bindDownload(
            @NonNull FragmentActivity activity,
            @NonNull String url,
            @Nullable String filePath,
            @DrawableRes int largeIcon,
            @DrawableRes int smallIcon,
            @NonNull DownloadListener downloadListener) {

        // Runs two permission requests in sequence, the install request and then
        // WRITE_EXTERNAL_STORAGE. Only after both succeed does it bind with BIND_AUTO_CREATE, so
        // onBind, not onStartCommand, starts this download.
        PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnOkPermissionCallBack() {
            @Override
            public void onPermissionOk() {
                PermissionsUtil.INSTANCE.requestPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                    @Override
                    public void onPermissionOk() {
                        Intent intent = new Intent(activity, DownloadService.class);
                        intent.putExtra(DOWNLOAD_URL, url);
                        intent.putExtra(DOWNLOAD_PATH, filePath);
                        intent.putExtra(NOTIFY_LARGE_ICON, largeIcon);
                        intent.putExtra(NOTIFY_SMALL_ICON, smallIcon);
                        // The listener callbacks below must unbind this very connection, which
                        // does not exist yet when they are written. The holder is therefore filled
                        // in with the connection before bindService is called.
                        SelectBean<ServiceConnection> pair = new SelectBean<>(true, null);
                        ServiceConnection connection = new ServiceConnection() {
                            @Override
                            public void onServiceConnected(ComponentName name, IBinder service) {
                                MBinder mBinder = (MBinder) service;
                                // Each service event is reposted to the "default" handler before
                                // reaching the caller's listener, because the service raises them
                                // from OkHttp's callback thread or from its own posted tasks.
                                mBinder.setDownloadListener(new DownloadListener() {
                                    @Override
                                    public void onProgress(float progress) {
                                        HandlerPool.INSTANCE.post(
                                                "default",
                                                () -> downloadListener.onProgress(progress));
                                    }

                                    @Override
                                    public void onFinish() {
                                        HandlerPool.INSTANCE.post("default", () -> {
                                            downloadListener.onFinish();
                                            // Unbinding after finish or failure drops this
                                            // binding. Since nothing called startService here, the
                                            // service is then no longer kept alive by this caller.
                                            activity.unbindService(pair.t);
                                        });

                                    }

                                    @Override
                                    public void onFailed(Exception exception) {
                                        HandlerPool.INSTANCE.post("default", () -> {
                                            downloadListener.onFailed(exception);
                                            activity.unbindService(pair.t);
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        };
                        pair.t = connection;
                        activity.bindService(intent, connection, BIND_AUTO_CREATE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String name =
                                    activity.getString(R.string.Updated_NewVersion);// 。8.0版本适配通知
                            NotificationChannel chan1 = new NotificationChannel(
                                    activity.getPackageName() + ".update",
                                    name,
                                    NotificationManager.IMPORTANCE_MIN);
                            NotificationManager manager =
                                    (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                            manager.createNotificationChannel(chan1);
                        }
                    }

                    @Override
                    public void onPermissionError(@NonNull String s) {
                        // When storage permission is refused or no longer asked for, the URL is
                        // opened in a browser and the listener receives onFinish rather than
                        // onFailed.
                        JumpUtilKt.openBrowser(activity, url);
                        downloadListener.onFinish();
                    }

                    @Override
                    public void onPermissionNotAsking(@NonNull String s) {
                        JumpUtilKt.openBrowser(activity, url);
                        downloadListener.onFinish();
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // An existing file at the target path is installed directly, with no download. With no
        // path given, the target gets a fresh timestamp name and cannot exist yet, so only a
        // caller-supplied path takes that branch. Otherwise the bytes go to download/cache.apk,
        // and the completion task renames that file to finishPath.
        if (intent != null) {
            try {
                String url = intent.getStringExtra(DOWNLOAD_URL);
                final String filePath = intent.getStringExtra(DOWNLOAD_PATH);
                int largeIcon = intent.getIntExtra(NOTIFY_LARGE_ICON, 0);
                int smallIcon = intent.getIntExtra(NOTIFY_SMALL_ICON, 0);
                // With no path the target becomes <FILE_DIR>/download/<current millis>.apk. The
                // value is stored in the field because the completion task reads finishPath when
                // it runs.
                finishPath = TextUtils.isEmpty(filePath) ?
                        FILE_DIR + "/download/" + System.currentTimeMillis() + ".apk"
                        : filePath;
                final File apk = new File(finishPath);
                if (apk.exists()) {
                    // Installing is posted with a 10 ms delay rather than run inline. mBinder is
                    // only assigned below, so an inline call to onFinish would find it null and
                    // the bound listener would never hear of the result.
                    HandlerPool.INSTANCE.postDelayed(10L, "default", new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            update(apk, SampleApplicationLike.getApp());
                            if (mBinder != null) mBinder.onFinish();
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    startDownload(url, FILE_DIR + "/download/cache.apk", largeIcon, smallIcon);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Every bind creates a new MBinder and replaces the field, so events from then on go to
        // the listener set on the most recent binder.
        mBinder = new MBinder();
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Unlike onBind, this downloads straight into finishPath. A file already there is deleted
        // and downloaded again instead of being installed.
        if (intent != null) {
            try {
                String url = intent.getStringExtra(DOWNLOAD_URL);
                final String filePath = intent.getStringExtra(DOWNLOAD_PATH);
                int largeIcon = intent.getIntExtra(NOTIFY_LARGE_ICON, 0);
                int smallIcon = intent.getIntExtra(NOTIFY_SMALL_ICON, 0);
                finishPath = TextUtils.isEmpty(filePath) ?
                        FILE_DIR + "/download/" + System.currentTimeMillis() + ".apk"
                        : filePath;
                startDownload(
                        url,
                        finishPath, largeIcon, smallIcon);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Returns the default start mode from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * okhttp异步方式下载文件
     *
     * @param url 下载地址
     */
    private void startDownload(String url, final String filePath, final int largeIcon, final int smallIcon) {
        // An empty URL, or one already downloading, is reported as a failure with a null
        // exception, and no request is made.
        if (TextUtils.isEmpty(url) || urls.contains(url)) {
            if (mBinder != null) mBinder.onFailed(null);
            return;
        }
        urls.add(url);
        // Replaces any old temp file with an empty one, creating missing parent directories first.
        // An IOException here is passed to the listener, but the request is still sent afterwards.
        final File fileTemp = new File(filePath);
        try {
            if (fileTemp.exists())
                fileTemp.delete();
            fileTemp.getParentFile().mkdirs();
            fileTemp.createNewFile();
        } catch (IOException e) {
            LogUtil.e("cue", "DownloadService.startDownload 125 : " + e);
            if (mBinder != null) mBinder.onFailed(e);
        }

        final int id = ++notifyId;
        // Each download builds its own OkHttpClient. enqueue runs the request on OkHttp's worker
        // thread, so the callbacks below run off the main thread.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().build();
        Request request = new Request.Builder().url(url).build();
        //创建/Call
        Call call = okHttpClient.newCall(request);
        //加入队列 异步操作
        call.enqueue(new Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, final IOException e) {
                IToast.show(getApplicationContext(), StringExtendFunKt.toText(R.string.Chat_DownloadFailTip));
                urls.remove(url);
                if (mBinder != null) mBinder.onFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only an exact 200 is streamed. Any other code, including 206, takes the else
                // branch at the end.
                if (response != null && response.code() == 200) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    long length = 0;
                    long total = 0;
                    FileOutputStream fos = null;
                    try {
                        ResponseBody body = response.body();
                        is = body.byteStream();
                        fos = new FileOutputStream(fileTemp);
                        // contentLength is -1 when the server sends no length, so total > 0 guards
                        // every ratio computed from it.
                        total = body.contentLength();
                        long time = System.currentTimeMillis();
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            length = length + len;
                            //计算当前下载进度
                            long currentTime = System.currentTimeMillis();
                            // Reports at most about once a second. For example, with total
                            // 4,000,000 and 1,000,000 bytes written after the first second, the
                            // listener gets 0.25 and a notification at 25% is posted.
                            if (currentTime - time > 1000) {
                                if (mBinder != null && total > 0) mBinder.onProgress((float) ((double) length / total));
                                final long finalTotal = total;
                                final long finalLength = length;
                                HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        createNotification(id, largeIcon, smallIcon, finalTotal, finalLength);
                                        return Unit.INSTANCE;
                                    }
                                });
                                time = currentTime;
                            }
                        }
                        // The final step is posted a second later on the same handler as the
                        // throttled updates. When the size was unknown, passing length as total
                        // still lets the notification reach 100%, which cancels it.
                        final long finalTotal = total;
                        final long finalLength = length;
                        HandlerPool.INSTANCE.postDelayed(1000L, "default", new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                createNotification(id, largeIcon, smallIcon, finalTotal > 0 ? finalTotal : finalLength, finalLength);
                                // The URL is still listed only if no failure path removed it
                                // meanwhile. In that case the temp file is renamed to finishPath
                                // and installed, and the listener gets a final 1.0 followed by
                                // onFinish.
                                if (urls.contains(url)) {
                                    if (fileTemp.exists()) {
                                        LogUtil.i("cue", "DownloadService : " + fileTemp.getAbsolutePath());
                                        File apk = new File(finishPath);
                                        fileTemp.renameTo(apk);
                                        update(apk, getApplicationContext());
                                        StringExtendFunKt.showToast(R.string.Download_Finish);
                                        if (mBinder != null) {
                                            mBinder.onProgress(1);
                                            mBinder.onFinish();
                                        }
                                    } else {
                                        if (mBinder != null) mBinder.onFailed(null);
                                    }
                                    urls.remove(url);
                                } else {
                                    if (mBinder != null) mBinder.onFailed(null);
                                }
                                return Unit.INSTANCE;
                            }
                        });
                        fos.flush();
                    } catch (Exception e) {
                        LogUtil.e("cue", "DownloadService.onResponse 193 : " + e);
                        if (mBinder != null) mBinder.onFailed(e);
                        // Cleanup runs only for an incomplete transfer: nothing was read, or the
                        // byte count differs from contentLength, which is always so when the
                        // length was -1. It deletes the partial file, drops the URL and cancels
                        // the notification.
                        if (length == 0 || length != total)
                            HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    Toast.makeText(DownloadService.this, e.getMessage(), Toast.LENGTH_LONG).show();
                                    if (urls.contains(url))
                                        urls.remove(url);
                                    if (fileTemp != null && fileTemp.exists())
                                        fileTemp.delete();
                                    StringExtendFunKt.showToast(String.format(getString(R.string.Download_F)));
                                    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                    mNotifyMgr.cancel(id);
                                    return Unit.INSTANCE;
                                }
                            });
                    } finally {
                        //关闭资源
                        if (is != null) {
                            is.close();
                        }
                        if (fos != null) {
                            fos.close();
                        }


                    }
                } else {
                    // A non-200 or null response frees the URL and closes the response. The
                    // listener gets a failure with no exception to explain it.
                    urls.remove(url);
                    if (mBinder != null) mBinder.onFailed(null);
                    if (response != null) response.close();
                }
            }
        });
    }

    /**
     * Draws the custom progress layout and shows it as an ongoing notification under the given id,
     * or cancels that id once progress reaches 100%.
     */
    public void createNotification(int id, int largeIcon, int smallIcon, long total, long length) {
        // Integer division decides whether progress is complete. Length 2000 of total 2000 gives
        // 2000 / 2000 == 1, so progress is 1 and p is 100. Length 500 gives 0 in integer division,
        // so the float ratio 0.25 is used and p is 25. A total of 0 or less gives 0.
        float progress = total <= 0 ? 0 : length / total == 1 ? 1 : (length * 0.1f) / (total * 0.1f);
        int p = (int) (progress * 100);
        Notification.Builder mBuilder;
        // On 8.0 and later the notification must name a channel. The id matches the one registered
        // by the static entry points.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder = new Notification.Builder(this,
                    SampleApplicationLike.getApp().getPackageName() + ".update");
        } else {
            mBuilder = new Notification.Builder(this);
        }
        //设置状态栏的通知图标
        mBuilder.setSmallIcon(smallIcon);

        //自定义布局
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_item);
        contentView.setImageViewResource(R.id.icon, largeIcon);
        contentView.setProgressBar(R.id.progress1, 100, p, false);
        contentView.setTextViewText(R.id.tv_progress, p + "%");
        mBuilder.setContent(contentView);

        //发出状态栏通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // At 100% the notification is cancelled instead of shown, so a finished download leaves no
        // ongoing entry.
        if (100 == p) {
            notificationManager.cancel(id);
        } else {
            Notification notification;
            if (Build.VERSION.SDK_INT >= 16) {
                notification = mBuilder.build();
            } else {
                notification = mBuilder.getNotification();
            }
            // FLAG_ONGOING_EVENT stops the user from swiping away the progress notification while
            // the download is running.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(id, notification);
        }
    }

    /**
     * Target path of the finished file. onBind and onStartCommand overwrite it on each new intent,
     * and the completion task reads it only when that task runs.
     */
    private String finishPath = "";

    /**
     * Hands the file to the package installer through an ACTION_VIEW intent with the APK MIME
     * type. A missing file only shows a toast.
     */
    public static void update(File file, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file != null && file.exists()) {
            chmod(file.getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android 7.0 a file Uri cannot be handed to another app, so a content Uri is
                // built from the package name plus ".android7.my_provider". getUriForFile throws
                // if that provider does not cover the file's directory.
                Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".android7.my_provider", file);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            } else {
                Uri uri = Uri.fromFile(file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
            }
            // NEW_TASK is needed because the context can be the service or the application rather
            // than an activity. The grant flags let the installer read the content Uri.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            context.startActivity(intent);
        } else {
            StringExtendFunKt.showToast(R.string.Download_Install_F);
        }
    }

    /**
     * Sets mode 644 on the given path by running the shell chmod command. The process is started
     * but not waited for, and its exit status is never checked. Only exceptions from starting it
     * are logged.
     */
    public static void chmod(String add) {
        String command = "chmod " + "644" + " " + add;
        try {
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            LogUtil.e("cue", "DownloadService.chmod 290 : " + e);
        }
    }

    /**
     * Binder that doubles as the service's event sink. Each call is forwarded to the listener set
     * by bindDownload, and events raised before setDownloadListener runs are dropped.
     */
    public class MBinder extends Binder implements DownloadListener {
        private DownloadListener downloadListener = null;

        MBinder setDownloadListener(DownloadListener downloadListener) {
            this.downloadListener = downloadListener;
            return this;
        }

        @Override
        public void onProgress(float progress) {
            if (downloadListener != null) downloadListener.onProgress(progress);
        }

        @Override
        public void onFinish() {
            if (downloadListener != null) downloadListener.onFinish();

        }

        @Override
        public void onFailed(Exception exception) {
            if (downloadListener != null) downloadListener.onFailed(exception);
        }
    }


}
