/*
 * Full-screen pager for browsing and deleting album photos and videos, with a counter and a
 * thumbnail strip kept in step with the current page. Builder packs the start index, the all-items
 * flag and the delete-button flag into the intent. initData reads them, fetches the list from
 * AlbumManager and builds one photo or video page per item; initView then wires the pager, the
 * strip and the buttons. Page changes keep currIndex, the counter and the strip in sync and play
 * only the visible video. After a deletion, reShow rebuilds everything from AlbumManager and
 * closes the screen when nothing is left.
 */
package com.zalrorel.winkchat.view.album;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.manager.AlbumManager;
import com.zalrorel.winkchat.model.beans.AlbumWrapper;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PreviewAlbumActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private static final String preview_all_key = "preview_all_key";
    private static final String def_index = "def_index";
    private static final String show_delete_key = "show_delete_key";
    private ViewPager viewPager;
    private Adapter adapter;
    private TextView numAlert;
    private List<Fragment> fragments;
    private List<AlbumWrapper> datas;
    /**
     * Defaults to true when the intent lacks the extra, while Builder sends false unless
     * previewAll is called.
     */
    private boolean isAll;
    private int currIndex;
    private View del;
    private Dialog confim = null;
    private boolean showDelete;
    private View back;
    private AutoLocateHorizontalView bottom;
    /**
     * Set just before onPageSelected moves the strip, so the strip's listener skips the pager
     * update once instead of selecting the page a second time.
     */
    private boolean moveFromUser;
    private PreviewAlbumBottomListAdapter previewAlbumBottomListAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_preview_album;
    }

    @Override
    public void monCreate(@Nullable Bundle savedInstanceState) {
        super.monCreate(savedInstanceState);
        initData();
        initView();
    }

    private void initData() {
        isAll = getIntent().getBooleanExtra(preview_all_key, true);
        currIndex = getIntent().getIntExtra(def_index, 0);
        showDelete = getIntent().getBooleanExtra(show_delete_key, true);

        // The flag passed is the inverse of isAll; del and reShow fetch with the same value, so
        // indexes line up with these pages.
        datas = AlbumManager.getInstance().getAlbums(!isAll);
        fragments = new ArrayList<>(datas.size());
        for (int i = 0; i < datas.size(); i++) {
            // An item with a non-empty upload path is previewed from that path using its own type;
            // otherwise the page uses the server media, with its big photo URL or its video URL.
            // Type 1 selects a photo page and any other value a video page.
            if (!TextUtils.isEmpty(datas.get(i).uploadPath)) {
                if (datas.get(i).type == 1) {
                    fragments.add(AlbumPhotoFragment.getInstance(datas.get(i).uploadPath));
                } else {
                    fragments.add(AlbumVideoFragment.getInstance(datas.get(i).uploadPath));
                }
            } else {
                if (datas.get(i).media.type == 1) {
                    fragments.add(AlbumPhotoFragment.getInstance(datas.get(i).media.photo.getBig_url()));
                } else {
                    fragments.add(AlbumVideoFragment.getInstance(datas.get(i).media.video.url));
                }
            }

        }

    }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        bottom = findViewById(R.id.bottomview);

        ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
        // The strip is made 50 dp wider than the screen.
        int spa = ScreenUtil.getScreenWidth(this)
                + ScreenUtil.dip2px(this, 50);
        layoutParams.width = spa;
        bottom.setLayoutParams(layoutParams);

        previewAlbumBottomListAdapter = new PreviewAlbumBottomListAdapter(this, datas);
        bottom.setInitPos(currIndex);
        bottom.setAdapter(previewAlbumBottomListAdapter);
        bottom.setOnSelectedPositionChangedListener(pos -> {
            if (moveFromUser) {
                moveFromUser = false;
                return;
            }
            viewPager.setCurrentItem(pos);
        });

        previewAlbumBottomListAdapter.setItemClick(pos -> viewPager.setCurrentItem(pos));

        numAlert = findViewById(R.id.num_alert);
        back = findViewById(com.cuechat.voice.group.R.id.close);
        del = findViewById(R.id.del);
        back.setOnClickListener(v -> finish());
        del.setOnClickListener(v -> del());

        // Up to five pages on each side of the current one are kept, so nearby video players keep
        // their prepared state while the user swipes.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(adapter = new Adapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // The counter is one-based: index 2 of 7 pages reads 3/7.
        String index = (currIndex + 1) + "/" + fragments.size();
        numAlert.setText(index);
        viewPager.setCurrentItem(currIndex);

        // An empty list or a start index past the end closes the screen.
        if (!fragments.isEmpty() && currIndex < fragments.size()) {
            // A video on the starting page is asked to play here; start holds the request until
            // the player is prepared.
            if (fragments != null && !fragments.isEmpty() && fragments.get(currIndex) instanceof AlbumVideoFragment)
                ((AlbumVideoFragment) fragments.get(currIndex)).start();

            del.setVisibility(showDelete ? View.VISIBLE : View.INVISIBLE);
        } else {
            finish();
        }
    }

    @Override
    public void monDestroy() {
        // Detaching the adapter and the listeners stops pager callbacks from reaching the fragment
        // list, which is dropped next.
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.clearOnPageChangeListeners();
            viewPager.removeAllViews();
            viewPager = null;
        }
        if (fragments != null)
            fragments = null;

        super.monDestroy();
    }

    private void del() {
        List<AlbumWrapper> albums = AlbumManager.getInstance().getAlbums(!isAll);
        // The list is fetched again with the same flag, so currIndex still points at the item
        // being shown.
        AlbumWrapper wrapper = albums.get(currIndex);
        // The title says photo or video based on the media type for server items and on the item's
        // own type otherwise, with 1 meaning photo.
        confim = DialogUtil.createIosDialog(this,
                wrapper.media != null ? wrapper.media.type == 1
                        ? getString(R.string.Camera_DeletePhoto)
                        : getString(R.string.Camera_DeleteVideo)
                        : wrapper.type == 1
                        ? getString(R.string.Camera_DeletePhoto)
                        : getString(R.string.Camera_DeleteVideo),
                getString(R.string.Album_DeleteConfirmContent),
                getString(R.string.Common_Cancel), v -> confim.dismiss(),
                getString(R.string.Common_Sure),
                v -> {
                    confim.dismiss();
                    if (wrapper.media != null) {
                        // Server items are deleted by media id on an io thread. Only a true
                        // response removes the local entry and redraws; otherwise the page stays
                        // as it is.
                        HttpExtendsKt.getIPost()
                                .delAlbum(wrapper.media.id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new NetResult<Boolean>(this) {
                                    @Override
                                    public void onSuccess(Boolean needVerify) {
                                        if (needVerify) {
                                            AlbumManager.getInstance().removeAlbum(false, wrapper.media.id + "");
                                            reShow();
                                        }
                                    }
                                });
                    } else {
                        // Items without media are removed from AlbumManager by their upload path
                        // at once, with no request.
                        AlbumManager.getInstance().removeAlbum(true, wrapper.uploadPath);
                        reShow();
                    }
                }, true, false, R.color.color_448ed3_ff00bbff,
                R.color.color_448ed3_ff00bbff);

        confim.show();
    }


    final void reShow() {
        initData();
        // Deleting the last item closes the preview.
        if (fragments.size() == 0) {
            finish();
        } else {
            previewAlbumBottomListAdapter.setDatas(datas);
            // A new adapter is needed because initData replaced the fragment list that the old one
            // served.
            viewPager.setAdapter(adapter = new Adapter(getSupportFragmentManager()));
            // The index is clamped after a deletion at the end: removing index 3 of 4 items leaves
            // 3 pages and moves to index 2.
            if (currIndex >= fragments.size())
                currIndex = fragments.size() - 1;
            viewPager.setCurrentItem(currIndex);
            if (fragments.get(currIndex) instanceof AlbumVideoFragment)
                ((AlbumVideoFragment) fragments.get(currIndex)).start();

            String index = (currIndex + 1) + "/" + fragments.size();
            numAlert.setText(index);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currIndex = position;
        String index = (currIndex + 1) + "/" + fragments.size();
        numAlert.setText(index);

        // Every other video page is paused, which also rewinds it, before the selected page's
        // video starts.
        for (int i = 0; i < fragments.size(); i++) {
            if (i != position
                    && fragments.get(i) instanceof AlbumVideoFragment)
                ((AlbumVideoFragment) fragments.get(i)).pause();
        }
        if (fragments.get(position) instanceof AlbumVideoFragment)
            ((AlbumVideoFragment) fragments.get(position)).start();

        moveFromUser = true;
        bottom.moveToPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds the launch intent; values left unset give index 0, the delete button shown and isAll
     * false.
     */
    public static class Builder {
        private boolean showDelete = true;
        private boolean isAll;
        private int defIndex;

        public Builder setDefIndex(int defIndex) {
            this.defIndex = defIndex;
            return this;
        }

        public Builder setShowDelete(boolean showDelete) {
            this.showDelete = showDelete;
            return this;
        }

        public Builder previewAll() {
            this.isAll = true;
            return this;
        }

        public Intent build(Context context) {
            Intent intent = new Intent(context, PreviewAlbumActivity.class);
            intent.putExtra(preview_all_key, isAll);
            intent.putExtra(def_index, defIndex);
            intent.putExtra(show_delete_key, showDelete);
            return intent;
        }

    }

    /**
     * Serves the current fragments list; reShow replaces that list as a whole together with a new
     * adapter.
     */
    private class Adapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
