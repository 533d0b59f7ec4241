/*
 * Shows a horizontal pager of video moments, one VodShowFragment per item in the list passed in
 * the intent, and opens at the index given by PLAY_ID. When a swipe starts, the page-change
 * listener stops the current fragment; when the pager settles, it starts the fragment at
 * playingId. playingId is the shared cursor that the listener, the lifecycle hooks and the
 * fragments' preOne/nextOne callbacks all read. Reaching the last item requests the next page of
 * hot moments, and the results are appended to both videoList and fragmentList before the adapter
 * is notified.
 */
package com.zalrorel.winkchat.view.vod;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.RepostCallbackListener;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.MainHomeActivity;
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow;
import com.zalrorel.winkchat.view.alert.DialogReportList;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodShowActivity extends BaseActivity implements VodShowFragment.ChangeMomentListion {
    /**
     * Intent extra keys: VIDEO_LIST carries a Serializable list of Moment.result, PLAY_ID the
     * starting index, and HOT_CUR_MAX_PAGE_ID the zero-based number of the last hot page already
     * loaded.
     */
    public static String VIDEO_LIST = "videoList";
    public static String PLAY_ID = "playingId";
    public static String HOT_CUR_MAX_PAGE_ID = "hotCurMaxPageId";
    private static final String TAG = "VodShowActivity";
    /**
     * Parallel to videoList index for index; both lists grow together in momentCallBack, and the
     * adapter takes its page count from this list.
     */
    private List<VodShowFragment> fragmentList = new ArrayList<>();
    /**
     * Index of the current page in the pager and in fragmentList, not an id of a video.
     */
    private int playingId;
    private int hotCurPageId;
    private MyPageAdapter myPageAdapter;
    private ViewPager viewPager;
    private List<Moment.result> videoList;
    private boolean isBackground;
    RepostCallbackListener repostListener;

    public int getPlayingId() {
        return playingId;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_show);
        viewPager = findViewById(R.id.vod_show_viewpager);
        videoList = (List<Moment.result>) getIntent().getSerializableExtra(VIDEO_LIST);
        playingId = getIntent().getIntExtra(PLAY_ID, 0);
        hotCurPageId = getIntent().getIntExtra(HOT_CUR_MAX_PAGE_ID,0);
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                // Each list item gets its own fragment; an empty or missing list leaves
                // fragmentList empty.
                fragmentList.add(new VodShowFragment(videoList.get(i),this));
            }
        }
        myPageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.addOnPageChangeListener(viewPagerOnPageChangeListener);
        viewPager.setAdapter(myPageAdapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The page is selected first and its playback is then started directly, rather than
        // waiting for the pager's scroll-state callback.
        viewPager.setCurrentItem(playingId);
        fragmentList.get(playingId).startPlay();
        // If the starting item is already the last one, the next page is requested straight away.
        checkPlayingId();
        // When MainHomeActivity is not found in the AppManager stack, the reference is cleared so
        // checkPlayingId does not call up() on it.
        MainHomeActivity mainHomeActivity = (MainHomeActivity) AppManager.getAppManager().findActivity(MainHomeActivity.class);
        if (null == mainHomeActivity) {
            vodMainFragment = null;
        }
    }

    //---------------分页加载start--------------------
    private final int LIMIT_COUNT = 10;

    /**
     * Prevents parallel page requests; checkPlayingId sets it, and both callback branches clear
     * it.
     */
    private boolean isLoadingMore;

    private VodMainFragment vodMainFragment;

    Callback<Moment> momentCallBack = new Callback<Moment>() {
        @Override
        public void onResponse(Call<Moment> call, Response<Moment> response) {
            // Cleared before the finishing check so the flag cannot stay set after the activity
            // closes.
            isLoadingMore = false;
            if (isFinishing()){
                return;
            }
            // On a failed or empty response the page counter is left as it is, so the next attempt
            // asks for the same offset again.
            if (!response.isSuccessful() || response.body() == null || response.body().getResult() == null) {
                return;
            }
            // Example: hotCurPageId 0 gives a request offset of (0+1)*10 = 10, and success moves
            // it to 1, so the next offset is 20.
            hotCurPageId++;
            List<Moment.result> results = response.body().getResult();
            videoList.addAll(response.body().getResult());
            for (int i = 0; i < results.size(); i++) {
                fragmentList.add(new VodShowFragment(results.get(i),VodShowActivity.this));
            }
            if (null != myPageAdapter){
                // getCount reads fragmentList.size(), so this notification is what makes the
                // appended pages swipeable.
                myPageAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Call<Moment> call, Throwable t) {
            isLoadingMore = false;
        }
    };

    //当播放到最后一个的时候，自动加载更多
    private void checkPlayingId() {
        // Fires once the cursor reaches the last item, e.g. index 9 of 10; the offset is
        // (hotCurPageId + 1) * LIMIT_COUNT.
        if (playingId >= videoList.size() - 1 && !isLoadingMore) {
            isLoadingMore = true;
            HttpExtendsKt.getIPost().getHotMoments((hotCurPageId + 1) * LIMIT_COUNT, LIMIT_COUNT).enqueue(momentCallBack);
            if (vodMainFragment != null){
                vodMainFragment.up();
            }
        }
    }

    //---------------分页加载end--------------------

    int isChange = 0;

    private ViewPager.OnPageChangeListener viewPagerOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            Log.d(TAG, "-onPageScrolled-" + position);
        }

        @Override
        public void onPageSelected(int position) {
            Log.d(TAG, "-onPageSelected-" + position);
            // Signed distance from the previous page, e.g. moving from page 3 to page 4 gives 1;
            // playingId is updated before checkPlayingId reads it.
            isChange = position - playingId;
            playingId = position;
            //左右滑动，选取的position变了
            if (isChange != 0) {
                checkPlayingId();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            //滚动到一半的时候也停止了
            if (state >= 1) {
                if (playingId < fragmentList.size()) {
                    fragmentList.get(playingId).stopPlay();
                }
            }
            //完全停止
            if (state == 0) {
                fragmentList.get(playingId).startPlay();
                isChange = 0;
            }
            Log.d(TAG, "-onPageScrollStateChanged-" + state);

        }
    };

    @Override
    public void monBackPressed() {
        super.monBackPressed();
    }

    @Override
    protected void monResume() {
        super.monResume();
        // Only a resume that follows monPause continues playback; the first resume after creation
        // skips it because isBackground starts false.
        if (isBackground) {
            VodShowFragment fragment = fragmentList.get(playingId);
            if (fragment != null) {
                fragment.continuePlay();
            }
            isBackground = false;
        }
    }

    @Override
    protected void monPause() {
        super.monPause();
        isBackground = true;
    }

    @Override
    protected void monStop() {
        super.monStop();
    }

    @Override
    protected void monDestroy() {
        // Clears the static play state held by DialogGiftCenterShow before the activity goes away.
        DialogGiftCenterShow.clearPlay();
        super.monDestroy();
    }

    /**
     * getItem hands back the prebuilt fragment instances, and getCount reads the outer
     * fragmentList, which is the same list object passed in, so both agree.
     */
    class MyPageAdapter extends FragmentPagerAdapter {
        List<VodShowFragment> lists = new ArrayList<>();

        public MyPageAdapter(@NonNull FragmentManager fm, List<VodShowFragment> lists) {
            super(fm);
            this.lists = lists;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return lists.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.destroyItem(container, position, object);
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }


    /**
     * Shows the report-reason dialog; on a pick it reuses or creates a RepostCallbackListener,
     * fills in this activity, the vod_content view, the reply listener and the reason id, then
     * reports moment mid on behalf of curUserId.
     */
    public void sendReport(String curUserId, Long mid) {
        DialogReportList.show(this, new DialogReportList.DialogReportListClickListener() {
            @Override
            public void onItemclick(int curReportId) {
                if (repostListener == null) {
                    repostListener = new RepostCallbackListener();
                }
                repostListener.curContent = VodShowActivity.this;
                repostListener.curShutView = VodShowActivity.this.findViewById(R.id.vod_content);
                repostListener.curListener = reportReplyListener;
                repostListener.curReportId = curReportId;
                PostRequest.report(curUserId, curReportId, "moment", mid, repostListener);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Both outcomes drop the listener, so the next report builds a fresh one.
     */
    private RepostCallbackListener.ReportReplyListener reportReplyListener = new RepostCallbackListener.ReportReplyListener() {
        @Override
        public void onReportReply() {
            repostListener = null;
        }

        @Override
        public void onReportError() {
            repostListener = null;
        }
    };

    @Override
    public void preOne() {
        if (playingId > 0) {
            viewPager.setCurrentItem(playingId - 1);
        }
    }

    @Override
    public void nextOne() {
        if (playingId < videoList.size() - 1) {
            viewPager.setCurrentItem(playingId + 1);
        }
        checkPlayingId();
    }
}
