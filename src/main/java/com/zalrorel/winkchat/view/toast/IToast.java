/*
 * Shows app-styled toasts through one shared Toast that is always cancelled before the next is
 * built, so only the latest message stays on screen. show and showLong work from any thread: they
 * post the text and duration to a Handler on the application's main looper, whose handleMessage
 * builds the toast with the application context. showCenter builds its toast straight away, so it
 * must be called on the main thread. Both builders inflate toast_layout and write the text into
 * toast_tv.
 */
package com.zalrorel.winkchat.view.toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.module.chat.log.MatchLog;

/**
 * Description: 自定义Toast
 */

public class IToast {
    /**
     * The one toast on screen; each builder cancels it and then replaces it, and it is touched
     * only on the main thread.
     */
    private static Toast toast;
    private static Handler handler = new Handler(SampleApplicationLike.getApp().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The duration travels in arg1 and the text in obj; the context passed to the public
            // methods is not used here, because the application context is taken instead.
            show(SampleApplicationLike.getApp(), ((String) msg.obj), msg.arg1);
        }
    };

    /**
     * 短时间显示
     *
     * @param context
     * @param tag
     */
    public static void show(Context context, String tag) {
        // Message.obtain reuses a pooled message, and posting it rather than building the toast
        // here is what lets background threads call this method.
        Message msg = Message.obtain();
        msg.obj = tag;
        msg.arg1 = Toast.LENGTH_SHORT;
        handler.sendMessage(msg);
    }

    /**
     * 长时间显示
     *
     * @param context
     * @param tag
     */
    public static void showLong(Context context, String tag) {
        Message msg = Message.obtain();
        msg.obj = tag;
        msg.arg1 = Toast.LENGTH_LONG;
        handler.sendMessage(msg);
    }

    /**
     * The builder behind show and showLong: cancel, check the thread, inflate, style, then show.
     */
    private static void show(Context context, String content, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        // The previous toast is already cancelled before this check, so a call from another thread
        // removes the old toast and shows nothing. Calls that arrive through the handler run on
        // the main looper's thread, which is named "main", so they pass.
        String threadName = Thread.currentThread().getName();
        if (!"main".equals(threadName)) {
            return;
        }
        toast = new Toast(context);
        // The last two arguments are the x and y offsets in pixels from the bottom-centre anchor.
        toast.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 70);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_tv);
        textView.setTextColor(textView.getResources().getColor(R.color.appBgColor));
        textView.setText(content);
        view.setBackground(textView.getResources().getDrawable(R.drawable.toast_shape));
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }

    /**
     * Unlike show, it does not go through the handler, and it keeps the layout's own text colour
     * and background.
     */
    public static void showCenter(Context context, String content, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        String threadName = Thread.currentThread().getName();
        if (!"main".equals(threadName)) {
            MatchLog.i("logdebug", "not main");
            return;
        }
        toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 70);
        View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
        TextView textView = (TextView) view.findViewById(R.id.toast_tv);
        textView.setText(content);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
