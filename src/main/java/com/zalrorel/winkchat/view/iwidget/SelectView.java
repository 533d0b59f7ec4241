/*
 * Builds a settings-style row from selectview_item: a left image and a text taken from XML
 * attributes. Its methods change that image and text, hide the right arrow, reveal a right-hand
 * text and add extra views at the right of the top area.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrorel.winkchat.R;

public class SelectView extends LinearLayout {
    TextView tv_second;

    public SelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout's children to this LinearLayout, so
        // later findViewById calls on this view find them.
        View view = LayoutInflater.from(context).inflate(R.layout.selectview_item, this);
        ImageView iv_first = (ImageView) view.findViewById(R.id.iv_first);
        tv_second = (TextView) view.findViewById(com.cuechat.voice.group.R.id.tv_second);
        TypedArray styled = context.obtainStyledAttributes(attrs, R.styleable.SelectView);
        // A missing iv_res gives 0, which clears the background, and a missing text_second gives
        // null text.
        int iv_res = styled.getResourceId(R.styleable.SelectView_iv_res, 0);
        iv_first.setBackgroundResource(iv_res);
        String str = styled.getString(R.styleable.SelectView_text_second);
        tv_second.setText(str);
        styled.recycle();

    }

    public void setMiddleText(String second) {
        tv_second.setText(second);
    }

    public void setIvFirstDrawable(Drawable drawable) {
        ImageView view = findViewById(R.id.iv_first);
        view.setBackground(drawable);
    }

    public void hideRightArrowIcon(){
        View ivRight = findViewById(com.cuechat.voice.group.R.id.ivRight);
        ivRight.setVisibility(View.GONE);
    }

    public void addRightView(View view){
        addRightView(view,(int)getResources().getDimension(R.dimen.dp15));
    }

    /**
     * Pins the view to the right edge of rl_top with a right margin from dp40; dimensions are
     * converted to pixels and truncated to int.
     */
    public void addRightView(View view, int topMargin) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_top);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.topMargin=topMargin;
        params.rightMargin = (int) getResources().getDimension(R.dimen.dp40);
        view.setLayoutParams(params);
        relativeLayout.addView(view);
    }

    /**
     * Makes the right text visible as a side effect before returning it.
     */
    public TextView getTvRight(){
        TextView tvRight = findViewById(com.cuechat.voice.group.R.id.tvRight);
        tvRight.setVisibility(VISIBLE);
        return tvRight;
    }
}
