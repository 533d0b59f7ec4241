/*
 * Stand-in for the Qiyu customer service SDK's prompt dialog (com.qiyukf.unicorn), which is not served. A two-button
 * alert: button 0 confirms, button 1 cancels.
 */
package com.qiyukf.unicorn.ysfkit.unicorn.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class UnicornDialog {

    public interface OnClickListener {
        void onClick(int which);
    }

    public static void showDoubleBtnDialog(Context context, CharSequence title, CharSequence message, boolean cancelable, OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (listener != null) listener.onClick(0);
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (listener != null) listener.onClick(1);
                })
                .show();
    }
}
