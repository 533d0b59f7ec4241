/*
 * Shows a full-screen pager of photos and videos with a horizontal thumbnail strip below it.
 * initData reads the intent extras and builds one fragment per displayable media. It also narrows
 * medias to the same entries, so pager pages and strip positions share indices. It finishes the
 * activity when nothing can be shown or the start index is out of range. The pager and strip keep
 * each other in step, and the moveFromUser flag stops the strip's callback from echoing a pager
 * change back to the pager. Selecting a page pauses the video on every other page.
 */
package com.zalrorel.winkchat.view.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.utils.ScreenUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.UmengEventBean;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.iwidget.AutoLocateHorizontalView;

import java.util.ArrayList;
import java.util.List;

public class PreviewMediaActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private static final String def_index = "def_index";
    private static final String def_scene = "def_scene";
    private static final String def_media = "def_media";
    private static final String DEF_PLAY_VIDEO = "def_play_video";
    private ViewPager viewPager;
    private int currIndex;
    private AutoLocateHorizontalView bottom;
    private PreviewMediaBottomListAdapter previewAlbumBottomListAdapter;
    private TextView numAlert;
    private View back;
    private View del;
    /**
     * Built in initData. The adapter returns these same instances by index.
     */
    private List<Fragment> fragments = new ArrayList<>();
    
     private int curScene=25; //页面浏览场景
    /**
     * Set in onPageSelected just before the strip is moved. The strip's callback clears it and
     * returns instead of setting the pager again.
     */
    private boolean moveFromUser;
     private List<Media> medias;
  private Boolean isPlayVideo = false;


     /**
      * build always writes every extra. Unset fields therefore arrive as 0, false or null, and the
      * fallbacks in initData apply only to intents built some other way.
      */
     public  static class Builder{
       private int defIndex;
       private boolean isPlayVideo;
       private int scene;
       private ArrayList<Media> medias;
       public Builder setDefIndex(int defIndex){
         this.defIndex =defIndex;
         return this;
       }
       public Builder setSecne(int scene){
         this.scene =scene;
         return this;
       }
       public Builder setIsPlayVideo(boolean isPlayVideo){
         this.isPlayVideo =isPlayVideo;
         return this;
       }
       public Builder setMedias(ArrayList<Media> medias){
         this.medias =medias;
         return this;
       }
       public Intent build(Context context){
         Intent intent=new Intent(context,PreviewMediaActivity.class);
          intent.putParcelableArrayListExtra(def_media, medias);
          intent.putExtra(def_index, defIndex);
         intent.putExtra(def_scene, scene);
         intent.putExtra(DEF_PLAY_VIDEO, isPlayVideo);
         return intent;
       }

     }
  @Override protected void monCreate(Bundle savedInstanceState)
  {
    super.monCreate(savedInstanceState);
    initData();
    initView();
      UmengDiyEventUtilKt.actionEvent(this,"show_photo_preview",new UmengEventBean("点击对象所在页面", "页面名称 - 个人中心相册预览页面"));
  }

  @Override
    protected int getLayoutId() {
      return R.layout.activity_preview_album;
    }


  private void initData() {
    // The fallback of 25 applies only when the extra is absent. The check below finishes the
    // activity if the index is not below the fragment count.
    currIndex = getIntent().getIntExtra(def_index, 25);
    curScene = getIntent().getIntExtra(def_scene, curScene);
    medias=getIntent().getParcelableArrayListExtra(def_media);
    isPlayVideo = getIntent().getBooleanExtra(DEF_PLAY_VIDEO, false);
    if (medias != null && medias.size() > 0) {
        List<Media> shownMedias = new ArrayList<>();
        fragments = new ArrayList<>();
        for (int i = 0; i < medias.size(); i++)
        {

          // Type 1 needs a photo. Any other type is treated as a video and needs video set, and
          // entries lacking the needed object are dropped. Example: [photo, video without a video
          // object, video] gives 2 fragments.
          if (medias.get(i).type == 1)
          {
            if (medias.get(i).photo!= null){
              fragments.add(MediaPhotoFragment.getInstance(medias.get(i),curScene));
              shownMedias.add(medias.get(i));
            }
          }
          else if(medias.get(i).video != null)
          {
            fragments.add(MediaVideoFragment.getInstance(medias.get(i),isPlayVideo));
            shownMedias.add(medias.get(i));
          }
        }
      // Keeps only the shown entries, so strip positions match pager positions.
      medias = shownMedias;

    }
    // An empty or missing list, or an index at or past the end, ends the activity.
    if(fragments.isEmpty()||currIndex>=fragments.size()){
        finish();
      }

  }

    private void initView() {
        viewPager = findViewById(R.id.viewpager);
        bottom = findViewById(R.id.bottomview);
      ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
      // Widens the strip to the screen width plus 50dp.
      layoutParams.width = ScreenUtil.getScreenWidth(this) + ScreenUtil.dip2px(this, 50);
      bottom.setLayoutParams(layoutParams);
      previewAlbumBottomListAdapter = new PreviewMediaBottomListAdapter(this,medias);
      bottom.setInitPos(currIndex);
      bottom.setAdapter(previewAlbumBottomListAdapter);
      bottom.setOnSelectedPositionChangedListener(position -> {
          if (moveFromUser)
          {
            moveFromUser = false;
            return;
          }
          if (viewPager != null)
          {
            viewPager.setCurrentItem(position);
          }
      });
      // Tapping a thumbnail selects that page, and onPageSelected then moves the strip.
      previewAlbumBottomListAdapter.setItemClick(pos -> {

          viewPager.setCurrentItem(pos);
      });


        numAlert = findViewById(R.id.num_alert);
        back = findViewById(com.cuechat.voice.group.R.id.close);
        del = findViewById(R.id.del);
        del.setVisibility(View.GONE);
        back.setOnClickListener(view -> finish());
        // The pager keeps up to five pages on each side alive, so several video fragments can hold
        // players at once.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new Adapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        numAlert.setText((currIndex + 1) + "/" + fragments.size());
        viewPager.setCurrentItem(currIndex);
    }

    private class Adapter extends FragmentStatePagerAdapter {
        public Adapter(FragmentManager fragmentManager) {
            // Only the current page's fragment is resumed. Pages beside it stay started but not
            // resumed.
            super(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int i) {

            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

  @Override 
  protected void monDestroy()
  {
    // Detaches the adapter and listeners and drops the lists before the base class tears down.
    if (viewPager != null)
    {
      viewPager.setAdapter(null);
      viewPager.clearOnPageChangeListeners();
      viewPager.removeAllViews();
      viewPager = null;
     }
    if(fragments!=null){
        fragments=null;
       }
    medias=null;
    super.monDestroy();
  }

  @Override public void onPageScrolled(int i, float v, int i1)
    {
     }
 
    @Override
    public void onPageSelected(int pos) {
          currIndex = pos;
          numAlert.setText((currIndex + 1) + "/" + fragments.size());
          // pause() does nothing for videos that are not playing, so calling it on every other
          // video page is harmless.
          for (int i = 0; i < fragments.size(); i++) {
            if (i != pos && fragments.get(i) instanceof MediaVideoFragment)
            ((MediaVideoFragment) fragments.get(i)).pause();
          }
        // Marks the strip move as coming from the pager, so the strip's callback skips its
        // setCurrentItem.
        moveFromUser=true;
        bottom.moveToPosition(pos);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }


}
