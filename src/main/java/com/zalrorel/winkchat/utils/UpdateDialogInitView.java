/*
 * Fills the update dialog's view from an UpdateBean and runs the update when its button is tapped.
 * The cancel icon is hidden for critical updates; otherwise it dismisses and clears the dialog
 * shared in UpdateUtil.dialog. A tap either hands off to UpdateUtil.downLoadWithBrowser or asks
 * for install permission and then binds DownloadService to download the APK into the cache
 * directory. While that runs, the button is disabled and the progress bar is shown; both are
 * restored when the download finishes or fails. A refused permission falls back to the browser
 * route.
 */
package com.zalrorel.winkchat.utils;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.constant.C;
import com.zalrorel.winkchat.listener.DownloadListener;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.model.beans.UpdateBean;
import com.zalrorel.winkchat.serice.DownloadService;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

final class UpdateDialogInitView implements InitView {
    final UpdateBean bean;
    final FragmentActivity activity;

    UpdateDialogInitView(UpdateBean bean, FragmentActivity activity) {
        this.bean = bean;
        this.activity = activity;
    }

    /**
     * getName keeps only the last path segment, and String.valueOf turns null into "null". For
     * example, version "2.1.0" gives CACHE_DIR/download/2.1.0.apk, "a/b" gives b.apk, and null
     * gives null.apk.
     */
    private static String apkPath(String version) {
        return C.CACHE_DIR + "/download/" + new File(String.valueOf(version)).getName() + ".apk";
    }

    @Override
    public void initView(View view) {

        TextView tvVersion = view.findViewById(R.id.tvVersion);
        tvVersion.setText("V " + bean.getVersion());
        TextView tvContent = view.findViewById(com.cuechat.voice.group.R.id.tvContent);
        tvContent.setText(bean.getInfo());
        View ivCancel = view.findViewById(com.cuechat.voice.group.R.id.ivCancel);
        // A critical update offers no cancel icon, so the dialog cannot be closed from this view.
        if (bean.isCritical()) {
            ivCancel.setVisibility(View.GONE);
        } else {
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the shared reference after dismissing lets UpdateUtil see that no
                    // dialog is open.
                    if (UpdateUtil.dialog != null) UpdateUtil.dialog.dismiss();
                    UpdateUtil.dialog = null;
                }
            });
        }

        final TextView tvUpdate = view.findViewById(R.id.tvUpdate);
        final ProgressBar pb = view.findViewById(com.cuechat.voice.group.R.id.pb);
        ViewExtendFunKt.click(tvUpdate, 500, new Function1<View, Unit>() {
            @Override
            public Unit invoke(View v) {
                // Once an update starts, the cancel icon is hidden even for non-critical updates,
                // so a download in progress cannot be abandoned from here.
                ivCancel.setVisibility(View.GONE);
                // The exact URL "appstore" on any channel other than "winkchat" goes to the store
                // route. Every other URL, including one that only starts with "appstore", is
                // downloaded directly.
                if (!UpdateUtil.getChannel().equals("winkchat") && bean.getUrl().equals("appstore")) {
                    //去打开浏览器下载
                    UpdateUtil.downLoadWithBrowser(bean, activity);
                } else {
                    //apk直接下载
                    PermissionsUtil.INSTANCE.requestInstallAppPermission(activity, new PermissionsUtil.OnRequestPermissionCallBack() {
                        @Override
                        public void onPermissionOk() {
                            // The button is disabled so a second tap cannot start a parallel
                            // download. It is re-enabled in both onFinish and onFailed.
                            tvUpdate.setEnabled(false);
                            tvUpdate.setText(activity.getString(R.string.App_Updating));
                            pb.setVisibility(View.VISIBLE);
                            DownloadService.bindDownload(activity, bean.getUrl(), apkPath(bean.getVersion()), R.mipmap.ic_launcher, R.mipmap.ic_launcher, new DownloadListener() {
                                @Override
                                public void onProgress(float progress) {
                                    // The reported progress is scaled by 100 and truncated, so
                                    // 0.456 sets the bar to 45.
                                    pb.setProgress((int) (progress * 100));
                                }

                                @Override
                                public void onFinish() {
                                    // The UI reset goes through HandlerPool's "default" queue
                                    // instead of running directly in the listener callback.
                                    HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
                                        @Override
                                        public Unit invoke() {
                                            tvUpdate.setEnabled(true);
                                            tvUpdate.setText(activity.getString(R.string.Updated_Now));
                                            pb.setVisibility(View.INVISIBLE);
                                            return Unit.INSTANCE;
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(Exception e) {
                                    HandlerPool.INSTANCE.post("default", new Function0<Unit>() {
                                        @Override
                                        public Unit invoke() {
                                            // A failure restores exactly the same state as a
                                            // finish, leaving the button ready for another
                                            // attempt.
                                            tvUpdate.setEnabled(true);
                                            tvUpdate.setText(activity.getString(R.string.Updated_Now));
                                            pb.setVisibility(View.INVISIBLE);
                                            return Unit.INSTANCE;
                                        }
                                    });
                                }
                            });
                        }

                        // Both refusal outcomes use the browser route instead of the direct
                        // download.
                        @Override
                        public void onPermissionError(String error) {
                            //去打开浏览器下载
                            UpdateUtil.downLoadWithBrowser(bean, activity);
                        }

                        @Override
                        public void onPermissionNotAsking(String error) {
                            //去打开浏览器下载
                            UpdateUtil.downLoadWithBrowser(bean, activity);
                        }
                    });
                }
                return Unit.INSTANCE;
            }
        });
    }
}
