/*
 * Shows a full-screen reward dialog. Its label comes from the resource type, and its icon and
 * congratulation message come from the award type and amount. The static show() first closes any
 * dialog it opened before, so at most one of these dialogs is kept on screen. Tapping the tv_know
 * view or outside the dialog dismisses it, and that also clears the shared reference.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

public class AwardAlert extends Dialog implements View.OnClickListener {
    private final Context mContext;
    /**
     * Holds the instance opened by show(). dismiss() and signDismiss() clear it, so the next
     * show() replaces the dialog instead of stacking a second one.
     */
    private static AwardAlert awardAlert;

    public AwardAlert(Context context, String resType, int awardType, int result) {
        super(context);
        mContext = context;
        Window dialogWindow = this.getWindow();
        dialogWindow.setContentView(R.layout.award_dialog);
        dialogWindow.setBackgroundDrawableResource(R.drawable.shape_alpha);
        // -1 is MATCH_PARENT, so the dialog window fills the screen in both directions, and
        // setGravity centers it.
        dialogWindow.setLayout(-1, -1);
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.DialogScaleAnim);
        dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        String msg = "";
        String reply = "";
        // resType must not be null. "ad" selects the coin label and "dynamic" the diamond label;
        // any other value leaves the label empty.
        if (resType.equals("ad")) {
            reply = context.getString(R.string.Task_CoinReward);
        } else if (resType.equals("dynamic")) {
            reply = context.getString(R.string.Task_DiamondReward);
        }
        ((TextView) findViewById(R.id.award_label_tv)).setText(reply);

        // awardType 1 sets the coin icon and message, and 2 sets the diamond icon and message. Any
        // other value keeps the layout's icon and shows an empty message. For example, awardType 2
        // with result 50 formats the string "50" into the diamond text.
        if (awardType == 1) {
            ((ImageView) findViewById(com.cuechat.voice.group.R.id.iv1)).setImageResource(R.mipmap.img_qdcgxxhdpi);
            msg = String.format(context.getString(R.string.Coin_CongraGetCoin), result + "");
        } else if (awardType == 2) {
            ((ImageView) findViewById(com.cuechat.voice.group.R.id.iv1)).setImageResource(R.mipmap.profit_top_zs_icon);
            msg = String.format(context.getString(R.string.Coin_CongraGetDiamond), result + "");
        }
        ((TextView) findViewById(R.id.award_content_tv)).setText(msg);
        findViewById(R.id.tv_know).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_know) {
            this.dismiss();
        }
    }

    public static AwardAlert show(Context context, String resType, int awardType, int result) {
        signDismiss();
        awardAlert = new AwardAlert(context, resType, awardType, result);
        awardAlert.show();
        awardAlert.setCanceledOnTouchOutside(true);
        return awardAlert;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != awardAlert) {
            awardAlert = null;
        }
    }

    public static void signDismiss() {
        if (null != awardAlert) {
            if (awardAlert.isShowing()) {
                awardAlert.dismiss();
            }
            // This line also runs when the dialog was not showing, so an instance that was created
            // but is hidden is dropped as well.
            awardAlert = null;
        }
    }
}
