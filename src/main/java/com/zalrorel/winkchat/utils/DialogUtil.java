/*
 * Builds and shows dialogs pinned to the bottom, top or centre of an activity's window, plus a
 * loading spinner and a confirm dialog with one or two buttons. Each show method returns null
 * without showing anything when the activity is finishing, and some also when it is destroyed.
 * Otherwise it creates an AlertDialog with a style, shows it, replaces its content with the given
 * layout or view, then sizes and places the window. Last, it hands a root view to an InitView or a
 * Kotlin callback so the caller can bind widgets. createIosDialog only builds the confirm dialog;
 * the showActionDialog methods fill in its many arguments and show it.
 */
package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.InitView;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.view.adapter.MatchReportAdapter;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Static helpers only. Every returned dialog is already showing, except the one returned by
 * createIosDialog.
 */
public class DialogUtil {
    /**
     * InitView in the form some screens write it: convert fills in the inflated layout.
     */
    public interface Convert extends InitView {
        /**
         * Implementors put their binding code here; the default initView below forwards the view
         * to it unchanged.
         */
        void convert(View view);

        @Override
        default void initView(View view) {
            convert(view);
        }
    }

    /**
     * Uses the shared loading string as the message and returns null under the same condition as
     * the two-argument overload.
     */
    public static Dialog showLoadingDialog(Context context) {
        return showLoadingDialog(context, context.getString(R.string.Common_Loading));
    }

    /**
     * Spinner dialog with an empty title. Unlike the other helpers it takes a Context, so it
     * resolves the activity through the extension before checking isFinishing. Touching outside
     * the spinner dismisses it.
     */
    public static Dialog showLoadingDialog(Context context, String msg) {
        boolean isFinishing = ViewExtendAttrKt.getActivity(context).isFinishing();
        if (isFinishing) {
            return null;
        }
        ProgressDialog progressDialog = ProgressDialog.show(context, "", msg);
        if (progressDialog != null) {
            progressDialog.setCanceledOnTouchOutside(true);
        }
        return progressDialog;
    }

    /**
     * Bottom sheet built from a layout resource: the window is as wide as the screen, has bottom
     * gravity and uses the slide animation style. Returns null if the activity is finishing, so
     * callers must check the result before using it.
     */
    public static AlertDialog showBottomDialog(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        // show() must come before setContentView. AlertDialog installs its own content when it is
        // created on show, so a layout set earlier would be replaced.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        // The width is the display width in pixels, for example 1080 on a screen 1080 pixels wide,
        // so the sheet spans the full screen width.
        window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        // AlertDialog may set this flag when its own content has no text input; clearing it lets
        // text fields in the custom layout receive the soft keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            // Runs last, once the window is configured, and receives the decor view; the callback
            // finds its widgets by id beneath it.
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * Same window setup as the layout-resource showBottomDialog. The callback also receives the
     * dialog so it can dismiss it, and the Unit it returns is ignored.
     */
    public static AlertDialog showBottomDialog3(Activity activity, int layoutResID, Function2<View, Dialog, Unit> function2) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog create = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        create.show();
        Window window = create.getWindow();
        window.setContentView(layoutResID);

        window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.clearFlags(131072);
        create.setCanceledOnTouchOutside(true);
        if (function2 != null) {
            function2.invoke(window.getDecorView(), create);
        }

        return create;
    }

    /**
     * Variant that takes an already built view as the content instead of a layout id.
     */
    public static AlertDialog showBottomDialog(Activity activity, View view, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(view);

        window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        // Unlike the layout variants, the callback gets a view nested inside the decor view rather
        // than the decor view itself. The cast chain throws ClassCastException if either of the
        // first two levels is not a ViewGroup.
        if (initView != null) {
            // Hand over the view nested three levels below the decor view
            initView.initView(((ViewGroup) ((ViewGroup) ((ViewGroup) window.getDecorView()).getChildAt(0)).getChildAt(0))
                    .getChildAt(0));
        }

        return dialog;
    }

    /**
     * Uses the DialogStyleBottom2 theme and marks the window not focusable, so key events and the
     * soft keyboard are not directed to it, even though touches inside it still work.
     */
    public static AlertDialog showBottomDialog4(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom2).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * The optional cancel listener is attached before initView runs. It fires when the dialog is
     * cancelled, for example by the back key or a touch outside, but not when dismiss() is called.
     */
    public static AlertDialog showBottomDialog2(Activity activity, int layoutResId, InitView initView, DialogInterface.OnCancelListener onCancelListener) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog create = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        create.show();
        Window window = create.getWindow();
        window.setContentView(layoutResId);

        window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels, -2);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.clearFlags(131072);
        create.setCanceledOnTouchOutside(true);
        if (onCancelListener != null) {
            create.setOnCancelListener(onCancelListener);
        }
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return create;
    }

    /**
     * Differs from the first showBottomDialog only in its setLayout arguments, which here are the
     * same pair the match dialogs use.
     */
    public static AlertDialog showBottomDialog3(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(-1, -1);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * Banner pinned to the top with the top style; no window animation is set here.
     */
    public static AlertDialog showTopDialog(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleTop).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(window.getContext().getResources().getDisplayMetrics().widthPixels, -2);
        window.setGravity(Gravity.TOP);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // With this flag, touches outside the window go to the activity behind it. Because outside
        // touches also do not cancel, the banner stays until it is dismissed in code or cancelled
        // with back.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        dialog.setCanceledOnTouchOutside(false);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * Gives the list a vertical LinearLayoutManager and a new MatchReportAdapter on each call,
     * replacing any adapter set before. notifyDataSetChanged then asks the adapter to bind all of
     * its rows.
     */
    public static void updateReportBottomDialog(Context context, RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        MatchReportAdapter adapter = new MatchReportAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Centred dialog that reuses the bottom style; no window animation is set here.
     */
    public static AlertDialog showCenterDialog(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(-1, -2);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * Like showCenterDialog, but it also returns null when the activity is already destroyed, and
     * it uses the same setLayout pair as the match dialogs.
     */
    public static AlertDialog showCenterDialog2(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }
        if (activity instanceof Activity && activity.isDestroyed()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * Centred, with the same sizing as showCenterDialog2 and the same destroyed check. The
     * callback receives both the decor view and the dialog.
     */
    public static AlertDialog showCenterDialog3(Activity activity, int i, Function2<View, Dialog, Unit> function2) {
        if (activity.isFinishing()) {
            return null;
        }
        if (activity instanceof Activity) {
            boolean isDestroyed = activity.isDestroyed();
            if (isDestroyed) {
                return null;
            }
        }
        AlertDialog create = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        create.show();
        Window window = create.getWindow();
        window.setContentView(i);
        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        create.setCanceledOnTouchOutside(true);
        if (function2 != null) {
            function2.invoke(window.getDecorView(), create);
        }

        return create;
    }

    /**
     * Centred, with the same sizing as showCenterDialog and the same destroyed check. The callback
     * receives the decor view and the dialog, so it can dismiss the dialog itself.
     */
    public static AlertDialog showCenterDialog4(Activity activity, @LayoutRes int layoutRes, Function2<View, Dialog, Unit> initView) {
        if (activity.isFinishing()) {
            return null;
        }
        if (activity instanceof Activity) {
            boolean isDestroyed = activity.isDestroyed();
            if (isDestroyed) {
                return null;
            }
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(-1, -2);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.invoke(window.getDecorView(), dialog);
        }

        return dialog;
    }

    /**
     * Centred dialog that still uses the bottom slide animation, with the same setLayout pair as
     * showCenterDialog2.
     */
    public static AlertDialog showMatchDialog(Activity activity, @LayoutRes int layoutRes, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(layoutRes);

        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }

    /**
     * Unlike the layout overload, this one sets no window animation. The callback gets the decor
     * view, not the view passed in.
     */
    public static AlertDialog showMatchDialog(Activity activity, View view, InitView initView) {
        if (activity.isFinishing()) {
            return null;
        }

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.DialogStyleBottom).create();
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(view);

        window.setLayout(-1, -1);
        window.setGravity(Gravity.CENTER);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCanceledOnTouchOutside(true);
        if (initView != null) {
            initView.initView(window.getDecorView());
        }

        return dialog;
    }


    /**
     * Builds the dialog_confirm layout but does not show it. isShowBtn shows or hides the left
     * button and the bottom_line divider together, while the right button is always visible. A
     * null listener makes that button simply dismiss the dialog. The two colour arguments are
     * colour resource ids, not colour values, because they go through getColor.
     */
    public static Dialog createIosDialog(Activity activity, String title, String content,
                                         String leftBtnName, View.OnClickListener leftButtonListener,
                                         String rightBtnName, View.OnClickListener rightButtonListener,
                                         boolean isShowBtn, boolean cancelable, int leftBtnTextColor, int rightBtnTextColor) {

        if (activity.isFinishing()) {
            return null;
        }
        View view = View.inflate(activity, R.layout.dialog_confirm, null);
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(view);
        TextView negative = view.findViewById(com.cuechat.voice.group.R.id.dialog_left_btn);
        TextView positive = view.findViewById(com.cuechat.voice.group.R.id.dialog_right_btn);
        view.findViewById(R.id.bottom_line).setVisibility(isShowBtn ? View.VISIBLE : View.GONE);

        TextView tv_title = (TextView) view.findViewById(R.id.dialog_title);
        tv_title.setText(title);

        TextView tv_content = view.findViewById(R.id.dialog_content);
        // Empty or null content hides the body text view. The three-argument showActionDialog, for
        // example, passes null here.
        if (TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setText(content);
        }

        negative.setText(leftBtnName);
        negative.setOnClickListener(leftButtonListener != null ? leftButtonListener : v -> dialog.dismiss());
        negative.setTextColor(negative.getResources().getColor(leftBtnTextColor));
        negative.setVisibility(isShowBtn ? View.VISIBLE : View.GONE);

        positive.setText(rightBtnName);
        positive.setOnClickListener(rightButtonListener != null ? rightButtonListener : v -> dialog.dismiss());
        positive.setTextColor(negative.getResources().getColor(rightBtnTextColor));

        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is the dp300 dimension converted to pixels and written into the window's
        // attribute object; the height is not touched.
        lp.width = activity.getResources().getDimensionPixelOffset(R.dimen.dp300);
        window.setGravity(Gravity.CENTER);
        // create() runs the dialog's creation step now; otherwise show() performs it later.
        if (Build.VERSION.SDK_INT >= 21) {
            dialog.create();
        }
        // Applied last. With false, neither the back key nor an outside touch cancels the dialog.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Traced through createIosDialog: the title fills the title view and content becomes the right
     * button's label. The body is null, so it is hidden. isShowBtn is false, so the left button
     * and divider are hidden, and the right button's null listener just dismisses. The result is a
     * title with a single dismiss button labelled with content.
     */
    public static Dialog showActionDialog(Activity mActivity, String title, String content) {
        if (mActivity.isFinishing()) {
            return null;
        }
        Dialog dialog = DialogUtil.createIosDialog(mActivity, title, null, "", null,
                content, null, false, true,
                R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff);
        dialog.show();
        return dialog;
    }

    /**
     * Like the three-argument version, but content fills the body and rightContent labels the
     * single dismiss button.
     */
    public static Dialog showActionDialog(Activity mActivity, String title, String content, String rightContent) {
        if (mActivity.isFinishing()) {
            return null;
        }
        Dialog dialog = DialogUtil.createIosDialog(mActivity, title, content, "", null,
                rightContent, null, false, true,
                R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff);
        dialog.show();
        return dialog;
    }

    public static Dialog showActionDialog(Activity mActivity, String title, String content, String rightContent, View.OnClickListener listener) {
        if (mActivity.isFinishing()) {
            return null;
        }
        // The left button is hidden because isShowBtn is false. The listener is attached to the
        // visible right button.
        Dialog dialog = DialogUtil.createIosDialog(mActivity, title, content, "", null,
                rightContent, listener, false, true,
                R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff);
        dialog.show();
        return dialog;
    }

    /**
     * Two-button version: rightContent labels the left button, which gets the listener, and the
     * right button reads the Cancel string and dismisses. The listener is not wrapped, so it must
     * dismiss the dialog itself if closing is wanted.
     */
    public static Dialog showActionDialogAndCancel(Activity mActivity, String title, String content, String rightContent, View.OnClickListener listener) {
        if (mActivity.isFinishing()) {
            return null;
        }
        Dialog dialog = DialogUtil.createIosDialog(mActivity, title, content, rightContent,
                listener, mActivity.getString(R.string.Common_Cancel), null,
                true, true,
                R.color.color_448ed3_ff00bbff, R.color.color_448ed3_ff00bbff);
        dialog.show();
        return dialog;
    }
}
