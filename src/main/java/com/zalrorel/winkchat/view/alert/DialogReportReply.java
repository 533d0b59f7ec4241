/*
 * Shows a confirmation dialog after a report, and a live existing dialog is returned instead of a
 * second one. The OK button cancels the dialog. Cancel goes through dismiss, so the dismiss
 * listener clears the static reference and calls the listener's onDismiss. The dialog counts as
 * gone once its owning activity is finishing or destroyed.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DialogReportReply {

    private static AlertDialog reportDialog;

    public interface DialogReportReplyListener {

        void onDismiss();
    }

    public static AlertDialog show(Activity activity, DialogReportReplyListener listener) {
        // The existing dialog is returned only while its owner activity is neither finishing nor
        // destroyed, and it keeps its original listener.
        if (reportDialog != null && !isOwnerGone(reportDialog)) {
            return reportDialog;
        }
        reportDialog = DialogUtil.showMatchDialog(activity, R.layout.dialog_new_report_sure, new InitView() {
            @Override
            public void initView(View rootView) {

                TextView ok = rootView.findViewById(R.id.tv_new_report_ok);
                // The click extension gets 500 along with the handler, and the handler cancels the
                // current dialog if one is held.
                ViewExtendFunKt.click(ok, 500, new Function1<View, Unit>() {
                    @Override
                    public Unit invoke(View view) {
                        if (reportDialog != null) {
                            reportDialog.cancel();
                        }
                        return null;
                    }
                });
            }
        });
        reportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the reference only when it still points at this dialog, so a newer dialog
                // stored in the field is not lost.
                if (reportDialog == dialog) {
                    reportDialog = null;
                }
                listener.onDismiss();
            }
        });
        return reportDialog;
    }

    /**
     * Walks the ContextWrapper chain to the owning Activity. A context without an Activity returns
     * false.
     */
    private static boolean isOwnerGone(AlertDialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed());
    }
}
