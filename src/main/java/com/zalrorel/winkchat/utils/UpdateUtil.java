/*
 * Decides whether a server-supplied UpdateBean is newer than the installed app and, if so, shows
 * an UpdateDialog whose update action picks one of three routes. The routes are the in-app update
 * of GooglePlayUpdateUtil, a store or browser page via downLoadWithBrowser, or a direct APK
 * download through DownloadService. The choice depends on the build channel, which getChannel
 * reads from the app's manifest meta-data, and on the prefix of the bean's URL. The static fields
 * curCode and dialog are shared state; dialog is also read and cleared by UpdateDialogInitView.
 */
package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.listener.DownloadListener;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.UpdateBean;
import com.zalrorel.winkchat.serice.DownloadService;
import com.zalrorel.winkchat.view.dialog.UpdateDialog;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class UpdateUtil {
    /**
     * Holds the server version code from the latest setVersion call, and stays -1 until one is
     * made. It is set before the installed version is checked, so it updates even when no dialog
     * appears.
     */
    static int curCode = -1;

    private static boolean inChange() {
        return false;
    }

    private static String apkPath(String version) {
        return C.CACHE_DIR + "/download/" + new File(String.valueOf(version)).getName() + ".apk";
    }

    /**
     * This is shared with UpdateDialogInitView, whose cancel icon dismisses the dialog and resets
     * this field to null.
     */
    static Dialog dialog;

    public static void checkUpdate(Function1<BaseBean<UpdateBean>, Unit> callback) {
    }

    public static String getChannel() {
        // Uses the application context from SampleApplicationLike, so it works without an
        // Activity.
        return UpdateUtil.getChannel(SampleApplicationLike.getApp());
    }

    public static String getChannel(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;
            // A missing package, missing meta-data bundle or missing key all end as "google_pro":
            // the first two throw and are caught, and the last is defaulted below.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            String channel = metaData.getString("UMENG_CHANNEL");
            if (channel == null) {
                channel = "google_pro";
            }
            Log.i("info", "这里打印渠道===" + channel);
            return channel;
        } catch (Exception e) {
        }
        return "google_pro";
    }

    public static void setVersion(UpdateBean bean, FragmentActivity activity) {
        if (activity == null || activity.isDestroyed()) return;
        int versionCode = AppUtilKt.getVersionCode(activity);
        curCode = bean.getVersion_code();
        // The installed code is treated as unreadable when it is -1, and then no dialog is shown.
        if (versionCode == -1) return;
        // Only a strictly higher server code prompts. For example, server 42 against installed 41
        // shows the dialog, while 41 against 41 does nothing.
        if (curCode > versionCode) {
            //建立更新提示弹窗
            UpdateDialog updateDialog = UpdateDialog.createInstance("V " + bean.getVersion(),
                    bean.getInfo(),
                    !bean.isCritical());

            updateDialog.startUpdateCallback((progressBar) -> {
                // Because getChannel defaults to "google_pro", a build without a channel entry
                // also takes this route.
                boolean isGoogleChannel = "google".equals(getChannel()) || "google_pro".equals(getChannel());
                boolean startUpdate = isGoogleChannel;

                // A Google channel with a non-"appstore" URL closes this dialog and uses the
                // in-app update. A Google channel with an "appstore" URL falls to the else branch;
                // since it is not "winkchat", it opens the store through downLoadWithBrowser.
                if (startUpdate && !bean.getUrl().startsWith("appstore")) {
                    updateDialog.dismiss();
                    GooglePlayUpdateUtil.INSTANCE.checkAndUpdate(activity, bean.isCritical());
                    return Unit.INSTANCE;
                } else {
                    if (!getChannel().equals("winkchat") && bean.getUrl().startsWith("appstore")) {
                        //去打开浏览器下载
                        boolean d = downLoadWithBrowser(bean, activity);
                        // downLoadWithBrowser returns true only when the store activity was
                        // started, and in that case the dialog stays open. When it falls back to a
                        // browser page, it returns false and the dialog is dismissed.
                        if (!d) updateDialog.dismiss();
                    } else {
                        //apk直接下载
                        PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                            @Override
                            public void onPermissionOk() {
                                DownloadService.bindDownload(activity, bean.getUrl(), apkPath(bean.getVersion()), R.mipmap.ic_launcher, R.mipmap.ic_launcher, new DownloadListener() {
                                    @Override
                                    public void onProgress(float progress) {
                                        // Progress is scaled by 100 and truncated, so 0.456 sets
                                        // the bar to 45, and the update is posted through
                                        // HandlerPool's "default" queue.
                                        HandlerPool.INSTANCE.post("default", () -> progressBar.setProgress((int) (progress * 100)));
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Finish and failure both call endDownload, so the dialog
                                        // treats them the same way.
                                        HandlerPool.INSTANCE.post("default", () -> updateDialog.endDownload());
                                    }

                                    @Override
                                    public void onFailed(Exception e) {
                                        HandlerPool.INSTANCE.post("default", () -> updateDialog.endDownload());
                                    }
                                });
                            }

                            @Override
                            public void onPermissionError(String error) {
                                //去打开浏览器下载
                                downLoadWithBrowser(bean, activity);
                            }

                            @Override
                            public void onPermissionNotAsking(String error) {
                                //去打开浏览器下载
                                downLoadWithBrowser(bean, activity);
                            }
                        });
                    }
                }

                return null;
            });
            // setCancelable(false) leaves closing to the dialog's own controls and the dismiss
            // calls in the callback above.
            updateDialog.setCancelable(false);
            updateDialog.show(activity.getSupportFragmentManager());
        }
    }

    /**
     * This follows the same routing as the dialog button, but starts DownloadService.startDownload
     * with an empty target path and no progress listener.
     */
    private static void onUpdateClicked(UpdateBean bean, FragmentActivity activity, View _view) {
        if (!getChannel().equals("winkchat") && bean.getUrl().equals("appstore")) {
            //去打开浏览器下载
            downLoadWithBrowser(bean, activity);
        } else {
            //apk直接下载
            PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                @Override
                public void onPermissionOk() {
                    DownloadService.startDownload(activity, bean.getUrl(), "", R.mipmap.ic_launcher, R.mipmap.ic_launcher);
                }

                @Override
                public void onPermissionError(String error) {
                    //去打开浏览器下载
                    downLoadWithBrowser(bean, activity);
                }

                @Override
                public void onPermissionNotAsking(String error) {
                    //去打开浏览器下载
                    downLoadWithBrowser(bean, activity);
                }
            });
        }
    }

    /**
     * Returns true only when a store activity was launched. On a channel other than "winkchat"
     * with an "appstore" URL prefix, it opens a market details URI for this app's own package. Any
     * exception opens a fixed download page in the browser and returns false. Every other case,
     * including every "winkchat" build, opens the bean's URL in the browser and returns false.
     */
    public static boolean downLoadWithBrowser(UpdateBean bean, Activity activity) {
        //去打开浏览器下载
        String channel = getChannel();
        if (!channel.equals("winkchat") && bean.getUrl().startsWith("appstore")) {

            try {
                Uri uri = Uri.parse("market://details?id=" + SampleApplicationLike.getApp().getPackageName());
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an Activity.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Each known channel name pins the intent to that store's package. An unknown
                // channel leaves the package unset, so any app that handles the market URI may
                // open it.
                if (channel.equals("vivo")) {
                    //vivo应用商店
                    it.setPackage("com.bbk.appstore");
                } else if (channel.equals("huawei")) {
                    //华为应用商店
                    it.setPackage("com.huawei.appmarket");
                } else if (channel.equals("yingyongbao")) {
                    //应用宝
                    it.setPackage("com.tencent.android.qqdownloader");
                } else if (channel.equals("ali")) {
                    //豌豆荚
                    it.setPackage("com.wandoujia.phoenix2");
                } else if (channel.equals("qi360")) {
                    //360手机助手
                    it.setPackage("com.qihoo.appstore");
                } else if (channel.equals("meizu")) {
                    //魅族应用商店
                    it.setPackage("com.meizu.mstore");
                } else if (channel.equals("baidu")) {
                    //百度应用商店
                    it.setPackage("com.baidu.appsearch");
                } else if (channel.equals("oppo")) {
                    //Oppo应用商店
                    it.setPackage("com.oppo.market");
                } else if (channel.equals("google") || channel.equals("google_pro")) {
                    //Google
                    it.setPackage("com.android.vending");
                }
                SampleApplicationLike.getApp().startActivity(it);
                return true;
            } catch (Exception e) {
                JumpUtilKt.openBrowser(activity, "https://api.download.example/v1/download/app.apk?channel=winkchat");
                return false;
            }
        } else {
            JumpUtilKt.openBrowser(activity, bean.getUrl());
            return false;
        }
    }
}
