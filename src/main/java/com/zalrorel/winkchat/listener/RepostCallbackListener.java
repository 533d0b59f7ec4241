/*
 * Chains a report through three requests, each using this object as the callback. A HELP_REPORT
 * result with a positive id triggers an upload of curShutView as a bitmap. The UPLOAD_SHOT result
 * triggers reportScreenshot, which links the photo to curReportId. The REPORT_SCREEN_SHOT result
 * shows a reply dialog. The caller sets the public cur fields before starting, and they are shared
 * across these steps until the dialog closes. An error at any step notifies curListener.
 */
package com.zalrorel.winkchat.listener;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BaseBean;
import com.zalrorel.winkchat.model.beans.IntCall;
import com.zalrorel.winkchat.model.beans.RCallback;
import com.zalrorel.winkchat.model.beans.UpLoadPhotoBean;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.model.http.retrofit.ResponseType;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.alert.DialogReportReply;

/**
 * @Function : 回调处理
 */

public class RepostCallbackListener implements PostRequest.onCallbackListener {

    public int curReportId;

    /**
     * View captured as the screenshot; when it is null, no upload happens.
     */
    public View curShutView;

    /**
     * Must be an Activity that is not finishing for the reply dialog to appear.
     */
    public Context curContent;

    public ReportReplyListener curListener;

    @Override
    public void onResponse(ResponseType.type type, String info, RCallback data) {
        if (type == ResponseType.type.HELP_REPORT) {
            // 举报成功后上传屏幕截图
            IntCall callback = (IntCall) data;
            // Example: a result of 0 or below, or no view set, ends the chain here with no upload.
            if (callback != null && callback.getResult() > 0 && curShutView != null) {
                curReportId = callback.getResult(); // the screenshot joins this report, not the reason the caller set
                PostRequest.uploadPhoto(ViewExtendFunKt.toBitmap(curShutView), callback.getResult(), this);
            }
        } else if (type == ResponseType.type.UPLOAD_SHOT) {
            BaseBean<UpLoadPhotoBean> baseBean = (BaseBean<UpLoadPhotoBean>) data;
            if (baseBean != null) {
                UpLoadPhotoBean photoData = baseBean.getResult();
                // Without the uploaded photo's id, nothing is reported and the chain stops.
                if (photoData != null) {
                    // 上报
                    PostRequest.reportScreenshot(UserManager.getInstance().getToken(), curReportId, photoData.getId(), this);
                }
            }
        } else if (type == ResponseType.type.REPORT_SCREEN_SHOT) {
            BaseBean<?> baseBean = (BaseBean<?>) data;
            // An empty response stops the chain without showing a dialog.
            if (baseBean == null || baseBean.getResult() == null) {
                return;
            }
            // 默认弹弹窗显示
            if (curContent == null || !(curContent instanceof Activity) || ((Activity) curContent).isFinishing()) {
                return;
            }
            DialogReportReply.show(ViewExtendAttrKt.getActivity(curContent), new DialogReportReply.DialogReportReplyListener() {
                @Override
                public void onDismiss() {
                    if (curListener != null) {
                        curListener.onReportReply();
                    }
                    // Releases the context, view and listener after the dialog closes; curReportId
                    // keeps its last value.
                    curContent = null;
                    curShutView = null;
                    curListener = null;
                }
            });
        }
    }

    @Override
    public void onError(ResponseType.type type, Throwable e, String msg) {
        // Shared error handling runs first, then the caller's hook; this happens for a failure at
        // any of the three steps.
        PostRequest.onError(type, e);
        if (curListener != null) {
            curListener.onReportError();
        }
    }


    public interface ReportReplyListener {
        /**
         * 上报出错
         */
        void onReportError();

        /**
         * 上报回复，在Dismiss触发
         */
        void onReportReply();
    }
}
