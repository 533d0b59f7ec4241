/*
 * Shows the email-binding settings screen. monCreate sets this activity as presenter for the
 * layout and its title bar, then sets the title and hides the title bar's right-side content. The
 * back button finishes the activity, and onClick ignores every other id, so other clickable views
 * in this layout do nothing here.
 */
package com.zalrorel.winkchat.view.settings;

import android.os.Bundle;
import android.view.View;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.databinding.SettingBindEmailBinding;
import com.zalrorel.winkchat.listener.Presenter;
import com.zalrorel.winkchat.view.BaseBindActivity;

public class  SettingBindEmailActivity extends BaseBindActivity<SettingBindEmailBinding> implements
        Presenter {

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        mBinding.setPresenter(this);
        mBinding.msgTitleLayout.setPresenter(this);
        init();
    }

    private void init() {
        mBinding.msgTitleLayout.title.setText(getString(R.string.Account_bind_email));
        mBinding.msgTitleLayout.rightContent.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_bind_email;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case com.cuechat.voice.group.R.id.navi_back:
                finish();
                break;
        }
    }
}
