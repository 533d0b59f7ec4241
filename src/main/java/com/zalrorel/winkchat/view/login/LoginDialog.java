/*
 * Shows a confirmation dialog that cannot be cancelled and is three quarters of the screen wide.
 * Cancel only closes it, while OK closes it and then runs the listener given through setOkClick.
 */
package com.zalrorel.winkchat.view.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.utils.ScreenUtil;

public class LoginDialog extends Dialog {

    private View.OnClickListener okClick;

    public LoginDialog(Context context) {
        super(context, R.style.normalCustomDialog);
        setContentView(R.layout.dialog_login);

        Window mWindow = this.getWindow();
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        // On a 1080-pixel-wide screen this gives 810; only the width is changed, so the height
        // keeps the layout's value.
        lp.width = (int) (ScreenUtil.getScreenWidth(getContext()) * 0.75f); //宽高可设置具体大小
        mWindow.setAttributes(lp);

        findViewById(com.cuechat.voice.group.R.id.cancel).setOnClickListener(v -> {
            dismiss();
        });
        ((TextView)findViewById(com.cuechat.voice.group.R.id.ok)).setOnClickListener(v -> {
            dismiss();
            if (okClick != null) {
                okClick.onClick(v);
            }
        });
        // The back key cannot close the dialog, so only the two buttons dismiss it.
        setCancelable(false);
    }

    public void setOkClick(View.OnClickListener okClick) {
        this.okClick = okClick;
    }
}
