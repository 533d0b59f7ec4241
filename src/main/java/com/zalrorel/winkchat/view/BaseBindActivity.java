/*
 * Base activity for data-binding screens. After the parent's create step it binds the root view
 * into mBinding, and it releases that binding on destroy. A static helper makes the status bar
 * transparent and lays content under it.
 */
package com.zalrorel.winkchat.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class BaseBindActivity<VB extends ViewDataBinding> extends BaseActivity {
    protected VB mBinding;

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        // Binding happens after super.monCreate, so subclasses that override monCreate should read
        // mBinding only after calling super.
        mBinding = DataBindingUtil.bind(super.getRootView());
    }

    @Override
    protected void monResume() {
        super.monResume();
    }

    @Override
    protected void monPause() {
        super.monPause();
    }

    @Override
    protected void monDestroy() {
        super.monDestroy();
        if (mBinding != null) {
            mBinding.unbind();
        }
    }

    /**
     * Needs the activity's layout already set, because it casts the first child of
     * android.R.id.content to ViewGroup. On API 19–20 it uses the translucent-status flag; from 21
     * it clears that flag and draws a transparent status bar instead.
     */
    public static void setTran(Activity activity) {
        //4.4沉浸式
        int version = Build.VERSION.SDK_INT;
        if (version >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = activity.findViewById(android.R.id.content);
            ViewGroup childAt = (ViewGroup) contentView.getChildAt(0);
            ViewCompat.setFitsSystemWindows(childAt, false);
            childAt.setClipToPadding(true);
        }
        //5.0沉浸式无标题
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // The visibility set here is replaced by the last call in the method, which runs on
            // every version: it keeps LAYOUT_FULLSCREEN but swaps LAYOUT_STABLE for
            // LIGHT_STATUS_BAR, giving dark status-bar icons.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            //需要设置这个 flag 才能修改状态栏颜色
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //修改状态栏文字颜色为暗色
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }


}
