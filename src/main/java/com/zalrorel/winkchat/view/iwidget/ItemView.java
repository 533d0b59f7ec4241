/*
 * Row inflated from view_item: a left icon, left and right texts and a trailing arrow image, set
 * up from XML attributes. All constructors route to initView. The text views are public fields,
 * besides the setters that ignore null.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

/**
 * 自己自定义一个View
 */
public class ItemView extends RelativeLayout {
    private ImageView leftIcon;
    public TextView leftText;
    public TextView rightText;

    public ItemView(Context context) {
        this(context, null);
    }

    public ItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_item, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ItemView);
        int leftIconRes = a.getResourceId(0, 0);
        String leftTextContent = a.getString(1);
        String rightTextContent = a.getString(2);
        a.recycle();

        leftText = (TextView) findViewById(R.id.l_tv);
        rightText = (TextView) findViewById(R.id.r_tv);
        leftIcon = (ImageView) findViewById(R.id.l_iv);

        // A value of 0 means no icon attribute was given, so the launcher icon is used instead.
        if (leftIconRes != 0) {
            leftIcon.setImageResource(leftIconRes);
        } else {
            leftIcon.setImageResource(R.mipmap.ic_launcher);
        }

        // Empty or missing text leaves whatever the inflated layout already shows.
        if (!TextUtils.isEmpty(leftTextContent)) {
            leftText.setText(leftTextContent);
        }
        if (!TextUtils.isEmpty(rightTextContent)) {
            rightText.setText(rightTextContent);
        }
        ImageView next_more = (ImageView) findViewById(R.id.next_more);
        // Auto-mirroring makes the arrow drawable flip horizontally in right-to-left layouts.
        next_more.getDrawable().setAutoMirrored(true);
    }

    public void setLeftText(CharSequence leftText) {
        // null is ignored rather than clearing the text, so pass an empty string to clear it.
        if (leftText == null) {
            return;
        }
        this.leftText.setText(leftText);
    }

    public void setRightText(CharSequence rightText) {
        // Follows the same null rule as setLeftText.
        if (rightText == null) {
            return;
        }
        this.rightText.setText(rightText);
    }
}
