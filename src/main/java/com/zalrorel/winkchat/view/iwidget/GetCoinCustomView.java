/*
 * Compound row built from XML. It inflates getcoin_item into itself and fills its image and two
 * text views from the customgetcoinview attributes. Only the attribute constructor exists, so it
 * is created with an AttributeSet.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

public class GetCoinCustomView extends LinearLayout {
    public GetCoinCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.getcoin_item, this);
        TextView tv1 = (TextView) this.findViewById(com.cuechat.voice.group.R.id.tv1);
        TextView tv2 = (TextView) this.findViewById(com.cuechat.voice.group.R.id.tv2);
        ImageView first_pic = (ImageView) this.findViewById(R.id.first_pic);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.customgetcoinview);
        // An unset icon gives 0, and setBackgroundResource(0) removes any background.
        int icon = a.getResourceId(0, 0);
        first_pic.setBackgroundResource(icon);
        tv1.setText(a.getString(1));
        tv2.setText(a.getString(2));
        a.recycle();
    }
}
