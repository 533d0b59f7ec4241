/*
 * Shows a bottom dialog listing report options, and at most one such dialog is open at a time. A
 * live existing dialog is returned as it is, keeping the listener it was created with. Picking an
 * item passes its type to the listener and dismisses the dialog. The dismiss listener then clears
 * the static reference and calls onDismiss, so onDismiss also follows every item pick.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.view.adapter.MatchReportAdapter;

public class DialogReportList {

    public interface DialogReportListClickListener {
        void onItemclick(int type);

        void onDismiss();
    }

    private static AlertDialog alertReportDialog;

    public static AlertDialog show(Activity activity, DialogReportListClickListener listener) {
        // A dialog whose owning activity is destroyed is not reused, and a new one is built in its
        // place.
        if (alertReportDialog != null && !isOwnerDestroyed(alertReportDialog)) {
            return alertReportDialog;
        }
        alertReportDialog = DialogUtil.showBottomDialog(activity, R.layout.jubao_layout, new InitView() {
            @Override
            public void initView(View rootView) {
                RecyclerView rvReport = rootView.findViewById(R.id.match_report);
                DialogUtil.updateReportBottomDialog(activity, rvReport);
                // updateReportBottomDialog must leave a MatchReportAdapter set on the list for
                // this cast and call to succeed.
                MatchReportAdapter reportAdapter = (MatchReportAdapter) rvReport.getAdapter();
                reportAdapter.setReportItemclickListener(new MatchReportAdapter.ReportItemclickListener() {
                    @Override
                    public void onItemclick(int type) {
                        listener.onItemclick(type);
                        alertReportDialog.dismiss();
                    }
                });
            }
        });
        // Attached after showBottomDialog returns, and it runs for every way the dialog closes.
        alertReportDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                alertReportDialog = null;
                listener.onDismiss();
            }
        });
        return alertReportDialog;
    }

    /**
     * Unwraps ContextWrapper layers until it reaches an Activity. If no Activity is found, it
     * returns false, so the dialog counts as live.
     */
    private static boolean isOwnerDestroyed(AlertDialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }

}
