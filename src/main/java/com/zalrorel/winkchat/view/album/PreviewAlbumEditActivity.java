/*
 * Shows the album list from AlbumManager as full-screen pages, where the user picks which photo
 * and which video to mark private and then sends that choice to the server. initData builds one
 * photo or video fragment per album entry in the same order as datas, so an index names the same
 * item in both lists, and currIndex tracks the shown page. The check button toggles the current
 * item's isSelected and clears other items of its media type. showSelect mirrors the selection
 * into the photo and video preview slots. The complete button posts the selected media ids and, on
 * success, rewrites each item's private flag and closes with RESULT_OK.
 */
package com.zalrorel.winkchat.view.album;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.manager.AlbumManager;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PreviewAlbumEditActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * def_index names the intent extra holding the page to open first; Builder writes it and
     * initData reads it.
     */
    private static final String def_index = "def_index", preview_all_key = "preview_all_key";

    /**
     * Index of the page on screen, kept in step by onPageSelected; it indexes both datas and
     * fragments.
     */
    private int currIndex;
    private View complete;
    private MultiTransformation<Bitmap> multi;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private List<AlbumWrapper> datas;
    private ImageView select;
    private ImageView photo, video;
    private View privatePhoto, privateVideo;

    @Override
    protected void monCreate(Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        // Center crop followed by 4dp rounded corners, reused for both preview slots.
        multi = new MultiTransformation<>(
                new CenterCrop(),
                new RoundedCornersTransformation(ScreenUtil.dip2px(this, 4), 0,
                        RoundedCornersTransformation.CornerType.ALL)
        );
        // initData must run first because initView reads fragments and datas at currIndex.
        initData();
        initView();
    }

    private void initView() {
        complete = findViewById(com.cuechat.voice.group.R.id.complete);
        select = findViewById(com.cuechat.voice.group.R.id.select);
        findViewById(com.luck.picture.lib.R.id.back).setOnClickListener(v -> {
            finish();
        });
        photo = findViewById(com.zalrorel.winkchat.R.id.private_photo_iv);
        video = findViewById(com.zalrorel.winkchat.R.id.private_video_iv);
        privateVideo = findViewById(com.zalrorel.winkchat.R.id.private_video);
        privatePhoto = findViewById(com.zalrorel.winkchat.R.id.private_photo);
        complete = findViewById(com.cuechat.voice.group.R.id.complete);
        viewPager = findViewById(com.zalrorel.winkchat.R.id.viewpager);
        // Keeps up to five pages on each side of the current one alive, so fragments within that
        // range keep their state when swiped away.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // Later page changes start and pause videos in onPageSelected; the first page's video is
        // started here directly.
        if (fragments.get(currIndex) instanceof AlbumVideoFragment) {
            ((AlbumVideoFragment) fragments.get(currIndex)).start();
        }
        viewPager.setCurrentItem(currIndex);
        // The checkbox shows checked if the item is picked (private items start picked).
        if (datas.get(currIndex).isSelected) {
            select.setSelected(true);
        } else {
            select.setSelected(false);
        }
        showSelect();
        select.setOnClickListener(v -> {
            select();
        });
        viewPager.setCurrentItem(currIndex);
        complete.setOnClickListener(v -> {
            setPrivate();
        });
    }

    /**
     * Walks every selected item and loads its picture into the photo slot for type 1 or the video
     * slot for type 2, using uploadPath when it is not null. If several items of one type are
     * selected, the last one in the list is the one shown. A slot's panel is visible only when an
     * item of its type is selected, and is GONE, taking no space, otherwise.
     */
    private void showSelect() {
        boolean hasPhoto = false;
        boolean hasVideo = false;
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).isSelected) {
                if (datas.get(i).media.type == 1) {
                    if (datas.get(i).uploadPath == null) {
                        Glide.with(this).load(datas.get(i).media.photo.getSmall_url()).apply(RequestOptions.bitmapTransform(multi)).into(photo);
                    } else {
                        Glide.with(this).load(datas.get(i).uploadPath).apply(RequestOptions.bitmapTransform(multi)).into(photo);
                    }

                    hasPhoto = true;
                }
                if (datas.get(i).media.type == 2) {
                    if (datas.get(i).uploadPath == null) {
                        Glide.with(this).load(datas.get(i).media.video.getUrl()).apply(RequestOptions.bitmapTransform(multi)).into(video);
                    } else {
                        Glide.with(this).load(datas.get(i).uploadPath).apply(RequestOptions.bitmapTransform(multi)).into(video);
                    }
                    hasVideo = true;
                }
            }
        }
        if (hasPhoto) {
            privatePhoto.setVisibility(View.VISIBLE);
        } else {
            privatePhoto.setVisibility(View.GONE);
        }
        if (hasVideo) {
            privateVideo.setVisibility(View.VISIBLE);
        } else {
            privateVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Collects the media ids of all selected items and sends them as JSON with the value 1 on an
     * io thread, then handles the reply on the main thread. With nothing selected an empty list is
     * sent.
     */
    private void setPrivate() {
        List<Long> ids = new ArrayList<>();
        for (AlbumWrapper wrapper : datas) {
            if (!wrapper.isSelected) continue;
            ids.add(Long.valueOf(wrapper.media.id));
        }
        String idsStr = new Gson().toJson(ids);
        HttpExtendsKt.getIPost().setPrivate(idsStr, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>(this) {
                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // A true reply makes the sent ids the whole private set. Every item is
                        // first cleared, then each item whose id was sent is marked private and
                        // selected again. For example, if id 12 is sent and item 34 was private
                        // before, 34 ends up not private and 12 private.
                        if (aBoolean) {
                            for (AlbumWrapper wrapper : datas) {
                                wrapper.isSelected = false;
                                if (wrapper.media != null) wrapper.media.isPrivate = false;
                            }
                            for (AlbumWrapper wrapper : datas) {
                                if (wrapper.media != null && ids.contains(Long.valueOf(wrapper.media.id))) {
                                    wrapper.media.isPrivate = true;
                                    wrapper.isSelected = true;
                                }
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // restore the selection to the current private state
                            for (AlbumWrapper wrapper : datas) {
                                if (wrapper.media != null)
                                    wrapper.isSelected = wrapper.media.isPrivate;
                            }
                        }
                    }

                    @Override
                    public boolean onError(int errorCode, Throwable e) {
                        // After the base error handling runs, each item's selection is rolled back
                        // to its stored private flag, and false is returned to NetResult.
                        super.onError(errorCode, e);
                        for (AlbumWrapper wrapper : datas) {
                            if (wrapper.media != null) wrapper.isSelected = wrapper.media.isPrivate;
                        }
                        return false;
                    }
                });
    }

    /**
     * Toggles the current item, then clears every other item of the same media type, so a newly
     * picked photo replaces the earlier photo while a picked video stays. For example, with photo
     * 0 selected, toggling photo 3 leaves 3 selected and 0 cleared; toggling 3 again leaves no
     * photo selected.
     */
    private void select() {
        int type = datas.get(currIndex).media.type;
        datas.get(currIndex).isSelected = !datas.get(currIndex).isSelected;
        // only one item of each media type can be selected
        for (int i = 0; i < datas.size(); i++) {
            if (i == currIndex) continue;
            if (type != datas.get(i).media.type) continue;
            datas.get(i).isSelected = false;
        }
        select.setSelected(datas.get(currIndex).isSelected);
        showSelect();
    }

    private void initData() {
        Intent intent = getIntent();
        // Falls back to the first page when the extra is absent.
        currIndex = intent.getIntExtra(def_index, 0);
        datas = AlbumManager.getInstance().getAlbums(true);
        fragments = new ArrayList<>(datas.size());
        for (int i = 0; i < datas.size(); i++) {
            // An item with a non-empty uploadPath is shown from that path and typed by the
            // wrapper's own type field. Other items use the media's big photo URL for type 1 or
            // its video URL otherwise. One fragment is added per item in order, which keeps the
            // indexes aligned with datas.
            if (!TextUtils.isEmpty(datas.get(i).uploadPath)) {
                if (datas.get(i).type == 1) {
                    fragments.add(AlbumPhotoFragment.getInstance(datas.get(i).uploadPath));
                } else {
                    fragments.add(AlbumVideoFragment.getInstance(datas.get(i).uploadPath));
                }
                continue;
            }
            if (datas.get(i).media.type == 1) {
                fragments.add(AlbumPhotoFragment.getInstance(datas.get(i).media.photo.getBig_url()));
            } else {
                fragments.add(AlbumVideoFragment.getInstance(datas.get(i).media.video.url));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currIndex = position;
        // Only the newly shown video plays: every other video fragment is paused first, then the
        // current one is started, and the check button is synced to the new item's selection.
        for (int i = 0; i < fragments.size(); i++) {
            if (i == position) continue;
            if (fragments.get(i) instanceof AlbumVideoFragment) {
                ((AlbumVideoFragment) fragments.get(i)).pause();
            }
        }
        if (fragments.get(currIndex) instanceof AlbumVideoFragment) {
            ((AlbumVideoFragment) fragments.get(currIndex)).start();
        }
        if (datas.get(currIndex).isSelected) {
            select.setSelected(true);
        } else {
            select.setSelected(false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected int getLayoutId() {
        return com.zalrorel.winkchat.R.layout.activity_preview_album_edit;
    }

    /**
     * Builds the launch intent carrying the start index; without setDefIndex the index is 0.
     */
    public static class Builder {

        private int defIndex;

        public Builder setDefIndex(int defIndex) {
            this.defIndex = defIndex;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, PreviewAlbumEditActivity.class);
            intent.putExtra(def_index, this.defIndex);
            return intent;
        }

    }

    /**
     * Serves the fragments built in initData by position, and the page count follows the size of
     * the fragments list.
     */
    private class Adapter extends FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }


}
