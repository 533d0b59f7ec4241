/*
 * Shows a payment prompt: the given cause text, a pay button whose label has the required coin
 * amount inserted into a string resource, and a VIP button that is hidden for users who are
 * already VIP. All three values are fixed at construction and applied in onCreate. The close, VIP
 * and pay buttons each dismiss the dialog; VIP and pay then notify the optional Callback.
 */
package com.zalrorel.winkchat.view.dynamic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

public class PayAlertDialog extends Dialog implements View.OnClickListener {
    private TextView alert;
    private Button vip;
    private Button pay;

    private int needPayCoin;
    private boolean isVip;
    private String cause;
    private Callback callback;

    /**
     * These values are read only in onCreate, so they cannot be changed once the dialog exists.
     */
    public PayAlertDialog(Context context, int needPayCoin, boolean isVip, String cause) {
        super(context, R.style.normalCustomDialog);
        this.needPayCoin = needPayCoin;
        this.isVip = isVip;
        this.cause = cause;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_recharge);
        alert = findViewById(R.id.coin_alert);
        alert.setText(cause);
        vip = findViewById(R.id.vip);
        pay = findViewById(R.id.pay);
        findViewById(R.id.close).setOnClickListener(this);
        vip.setOnClickListener(this);
        pay.setOnClickListener(this);
        // needPayCoin is passed to String.format as the argument for the resource's format string.
        pay.setText(String.format(getContext().getString(R.string.Publish_PayAndPublish), needPayCoin));
        // Hiding with GONE lets the pay button take the freed space in the layout.
        if (isVip) {
            vip.setVisibility(View.GONE);
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each case dismisses before calling back, so the callback runs with the dialog already
     * closing; a null callback reduces VIP and pay to a plain dismiss.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.vip:
                dismiss();
                if (callback != null) {
                    callback.clickVip();
                }
                break;
            case R.id.pay:
                dismiss();
                if (callback != null) {
                    callback.clickPay();
                }
                break;
            default:
        }
    }

    public interface Callback {

        public void clickVip();

        public void clickPay();
    }
}
