/*
 * Shows a two-column grid of hot moments below a header with a camera button, loading them ten at
 * a time. The first page is requested when the view is created with an empty list; down() reloads
 * page 0 and up() asks for the page after curMaxPage, and each response is appended to hotMoments,
 * which the adapter reads directly. Tapping an item opens VodShowActivity with the whole list, the
 * tapped index and the last loaded page. A result code of 0x1011 scrolls the grid to the returned
 * position, and the first visible position is tracked on scroll so initView can restore it when
 * the view is rebuilt.
 */
package com.zalrorel.winkchat.view.vod;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.OnBindingItemClickListener;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.utils.extend.ListExtendFunKt;
import com.zalrorel.winkchat.view.adapter.VodMainAdapter;
import com.zalrorel.winkchat.view.album.MyAlbumActivity;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener;
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VodMainFragment extends MyBaseFragment implements View.OnClickListener, OnBindingItemClickListener, OnUpAndDownListener {
    public final static String TAG = "VodMainFragment";

    /**
     * Shared with the adapter and only cleared or appended to in place, never reassigned, so the
     * adapter keeps seeing the same list.
     */
    private List<Moment.result> hotMoments = new ArrayList<>();

    private LTRecyclerView recyclerView;
    private View mView;
    private View addImage;
    private List<ImageView> fourImages;
    private Moment myMoment;
    /**
     * Last page whose response arrived; up() requests the page after it.
     */
    private int curMaxPage;

    /**
     * Page size; a response shorter than this turns bottom loading off.
     */
    final int LIMIT_COUNT = 10;

    VodMainAdapter vodMainAdapter;

    public VodMainFragment() {
        position = 0;
    }

    @Nullable
    @Override
    public View monCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.activity_vod_main, container, false);
        return mView;
    }

    @Override
    public void monViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.monViewCreated(view, savedInstanceState);
        initView();
        // A list the fragment already holds is not fetched again when the view is recreated;
        // initView restores its scroll position instead.
        if(hotMoments.size() == 0)
        getData(0);
    }
/**
 * First visible adapter position, header included, updated on each scroll and reused by initView
 * and onActivityResult.
 */
private int position;
    private void initView() {
        recyclerView = mView.findViewById(R.id.vod_main_recycler);
        recyclerView.setSpanCount(2);
        recyclerView.setOnUpAndDownListener(this);
        vodMainAdapter = new VodMainAdapter(mView.getContext(), hotMoments, this);

        View headView = LayoutInflater.from(getContext()).inflate(R.layout.head_vod_main, null, false);
        headView.findViewById(R.id.vod_main_cam).setOnClickListener(this);

        fourImages = new ArrayList<>();
        fourImages.add(headView.findViewById(R.id.four_image_one));
        fourImages.add(headView.findViewById(R.id.four_image_two));
        fourImages.add(headView.findViewById(R.id.four_image_three));
        fourImages.add(headView.findViewById(R.id.four_image_four));

        // The header is added before setAdapter, so it sits above the grid items from the first
        // layout.
        vodMainAdapter.addHeadView(headView);
        addImage = headView.findViewById(R.id.four_image_add);
        recyclerView.setAdapter(vodMainAdapter);
        recyclerView.getRecyclerView().scrollToPosition(position);

        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    position = layoutManager.findFirstVisibleItemPosition();
                }
            }
        });
    }

    private void getData(int curMaxPage) {
        // Recorded once the response arrives; a page-0 response clears the list so a refresh
        // replaces it rather than appending.
        // Offset is page times 10, so page 3 asks for items 30 to 39.
        HttpExtendsKt.getIPost().getHotMoments(curMaxPage * LIMIT_COUNT, LIMIT_COUNT).enqueue(new Callback<Moment>() {
            @Override
            public void onResponse(Call<Moment> call, Response<Moment> response) {
                // The view fields are nulled in monDestroy, so a late reply must not touch them.
                if (isDestroy) return;
                VodMainFragment.this.curMaxPage = curMaxPage;
                if (curMaxPage == 0) hotMoments.clear();
                if(recyclerView != null) recyclerView.setTopRefresh(false);
                setHotMoments(response.body());
            }

            @Override
            public void onFailure(Call<Moment> call, Throwable t) {
                if(recyclerView != null) recyclerView.setTopRefresh(false);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vod_main_cam:
                // A user who is not logged in gets the login dialog and the album screen is not
                // opened.
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED)
                    return;
                mView.getContext().startActivity(new MyAlbumActivity.Builder().build(mView.getContext()));
                break;
        }
    }

    @Override
    public void monResume() {
        super.monResume();
        myMoment = null;
        getMyMoment();
    }

    private void getMyMoment() {
    }

    public void setHotMoments(Moment hotMoments) {
        ListExtendFunKt.addAllNotNull(this.hotMoments, hotMoments == null ? null : hotMoments.getResult());
        if(vodMainAdapter != null)
            vodMainAdapter.notifyDataSetChanged();
        // A short page, for example 7 items, means there are no more pages, so bottom loading is
        // switched off until down() turns it back on.
        if(hotMoments != null && hotMoments.getResult() != null && hotMoments.getResult().size() < LIMIT_COUNT){
            recyclerView.setBottomRefresh(false);
        }
    }

    public void setMyMoment(Moment myMoment) {
        this.myMoment = myMoment;
    }

    @Override
    public void onClicked(View v, Object data) {
        // The adapter passes the index of the tapped item as data.
        int index = (int) data;

        Intent intent = new Intent(mView.getContext(), VodShowActivity.class);
        intent.putExtra(VodShowActivity.PLAY_ID, index);
        intent.putExtra(VodShowActivity.VIDEO_LIST, (Serializable) hotMoments);
        intent.putExtra(VodShowActivity.HOT_CUR_MAX_PAGE_ID, curMaxPage);

        this.startActivityForResult(intent, 0x1010);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0x1011 carries the "PlayedVideoId" extra, which becomes the new scroll
        // position.
        if(resultCode == 0x1011){
            Bundle bundle = data.getExtras();
            position = bundle.getInt("PlayedVideoId");
            recyclerView.getRecyclerView().scrollToPosition(position);
        }
    }

    @Override
    public void monDestroy() {
        super.monDestroy();
        vodMainAdapter = null;
        recyclerView = null;
        mView = null; // prevent mView not release
    }

    @Override
    public void up() {
        // Asks for the next page, which is appended; curMaxPage advances only when the reply
        // arrives.
        getData(curMaxPage+1);
    }

    @Override
    public void down() {
        // Re-enables bottom loading that a short page may have turned off, then reloads page 0,
        // whose reply clears the list before refilling it.
        recyclerView.setBottomRefresh(true);
        getData(0);
    }
}
