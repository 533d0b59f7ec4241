/*
 * Hosts the chat list fragment under a title bar whose back button closes the activity and whose
 * right-side content is hidden.
 */
package com.zalrorel.winkchat.view.msg;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.fragment.TalkedListFragment;

public class TalkedListActivity extends BaseActivity {
    private String TAG = "TalkedListActivity";

    @Override
    protected int getLayoutId() {
        // Returns 0; the layout is set instead by setContentView in monCreate.
        return 0;
    }

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        setContentView(com.zalrorel.winkchat.R.layout.activity_talked_list);
        findViewById(com.cuechat.voice.group.R.id.navi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(androidx.work.R.id.title)).setText(com.zalrorel.winkchat.R.string.IM_ChatList);
        findViewById(com.cuechat.voice.group.R.id.right_content).setVisibility(View.GONE);

        TalkedListFragment fragment = new TalkedListFragment();
        // The fragment is placed into the container fl, which must exist in the layout set above,
        // so setContentView has to run first.
        getSupportFragmentManager().beginTransaction().add(com.cuechat.voice.group.R.id.fl, fragment).commit();
    }
}
