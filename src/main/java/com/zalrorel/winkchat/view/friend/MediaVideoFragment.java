/*
 * Shows one video on a pager page, with a blurred lock overlay and VIP or coin unlock buttons for
 * media that is both private and locked. initView reads the media from the arguments, wires the
 * play toggle and the completion and prepared listeners, then starts an async prepare. needPlay
 * and isPrepared connect play requests made before preparation to the prepared callback. start()
 * only records the request until the player is ready, and the prepared listener then begins
 * playback. A successful unlock clears media.locked, hides the overlay and posts a refresh event
 * on RxBus2. monDestroyView releases the player and nulls it, and start and pause check for null.
 */
package com.zalrorel.winkchat.view.friend;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.Config;
import com.zalrorel.winkchat.model.beans.Media;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.NetResult;
import com.zalrorel.winkchat.utils.DialogUtil;
import com.zalrorel.winkchat.utils.DialogUtilKtKt;
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.UmengEventBean;
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.zalrorel.winkchat.view.user.VIPDialog;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYTextureView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

public class MediaVideoFragment extends MyBaseFragment
{

  /**
   * Null after monDestroyView releases it.
   */
  private KSYTextureView mPlayer;
  private Media media;
  /**
   * Set only by getInstance. monResume autoplays only when this is true and the media is neither
   * private nor locked.
   */
  private boolean isAutoPlay;
  private static final String path_key="path_key";
  private static final String media_key="media_key";
  private String videoPath;
  /**
   * Set true only by the prepared listener. start() plays at once only after this is set.
   */
  private boolean isPrepared;
  /**
   * Set by start() and read by the prepared listener, so a play request made before preparation
   * still starts playback once the player is ready.
   */
  private boolean needPlay=false;
 private ImageView ivPlay;
 private  ImageView blurringView;
 private  View infoLayout;
 private  TextView vipBtn;
 private  TextView coinBtn;
 /**
  * Holds the coin confirmation dialog so that its confirm button can dismiss it after calling
  * unlock(1).
  */
 Dialog dialog=null;

  /**
   * The video url and the media go into the arguments Bundle, so a fragment that the framework
   * recreates reads its media back in initView. isAutoPlay is a plain field, so a recreated page
   * does not autoplay. apiPost.video must be non-null; the activity only calls this when it is.
   */
  public static MediaVideoFragment getInstance(Media apiPost,boolean isAutoPlay)
  {
    MediaVideoFragment previewVideoFragment=new MediaVideoFragment();
    previewVideoFragment.media=apiPost;
    previewVideoFragment.isAutoPlay=isAutoPlay;
    Bundle bd = new Bundle();
    bd.putString(path_key, apiPost.video.url);
    bd.putParcelable(media_key, apiPost);
    previewVideoFragment.setArguments(bd);
    return previewVideoFragment;
  }


  @Override public View monCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_nearby_preview_video, parent, false);
    return view;
  }


  @Override public void monViewCreated(View view, Bundle savedInstanceState)
  {
    super.monViewCreated(view, savedInstanceState);
    // Cleared on each new view, so a rebuilt view stays paused when prepared unless start() is
    // called again.
    needPlay=false;
    initView(view);

  }

  protected void initView(View view)
  {
    // Replaces the media set by getInstance with the copy from the arguments, so a recreated
    // fragment still has its media.
    videoPath = getArguments().getString(path_key);
    media = getArguments().getParcelable(media_key);
    mPlayer = (KSYTextureView) view.findViewById(R.id.player);
    ivPlay = view.findViewById(com.cuechat.voice.group.R.id.iv_play);

    blurringView = (ImageView) view.findViewById(R.id.priview_locked_blurview2);
    infoLayout = view.findViewById(R.id.priview_locked_info_layout);
    vipBtn = (TextView) view.findViewById(R.id.priview_locked_vip_btn);
    coinBtn = (TextView) view.findViewById(R.id.priview_locked_coin_btn);
    // Inserts the configured coin price (media.coin2) into the coin button label.
    coinBtn.setText(String.format(getContext().getString(R.string.UserInfo_PriviewLockedCoinLabelvideo), ""+ Config.getConfig().getResult().media.coin2));
    view.findViewById(com.cuechat.voice.group.R.id.iv_play).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Tapping the play icon toggles playback. The icon is shown while paused and hidden while
        // playing.
        if (mPlayer.isPlaying())
        {
          mPlayer.pause();
          ivPlay.setVisibility(View.VISIBLE);
        }
        else
        {
          mPlayer.start();
          ivPlay.setVisibility(View.INVISIBLE);
        }
      }
    });
    mPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
    {
      @Override
      public void onCompletion(IMediaPlayer iMediaPlayer)
      {
        // Rewinds on completion, so the next tap plays from the start. Looping is off, so this
        // runs at the end of each playthrough.
        iMediaPlayer.seekTo(0);
        ivPlay.setVisibility(View.VISIBLE);
      }
    });
    mPlayer.setKeepScreenOn(true);
    mPlayer.setLooping(false);
    // With autoplay off, playback begins only through the prepared listener when needPlay is set,
    // through start(), or through a tap.
    mPlayer.shouldAutoPlay(false);
    mPlayer.setOnPreparedListener(iMediaPlayer -> {
      isPrepared=true;
      if(needPlay){
        mPlayer.start();
        ivPlay.setVisibility(View.INVISIBLE);
      }else {
        // When no play was requested, the player stays paused at position 1 with the play icon
        // showing.
        mPlayer.seekTo(1);
        ivPlay.setVisibility(View.VISIBLE);
      }
    });

    try
    {
      mPlayer.setDataSource(videoPath);
      // If setDataSource throws, prepareAsync is never reached. The prepared listener then never
      // fires, isPrepared stays false, and start() cannot play.
      mPlayer.prepareAsync();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    // Runs after the player setup. It shows or hides the overlay that covers the player.
    setLocked();

  }


  @Override public void monResume()
  {
    super.monResume();
   // A recreated fragment has isAutoPlay false (see getInstance), so it does not start here.
   if(isAutoPlay&&!media.isPrivate&&!media.locked)
    start();

  }

  private void setLocked(){
    // The overlay is shown only when both flags are true. Otherwise both overlay views are hidden.
    if (media.isPrivate&&media.locked)
    {
      blurringView.setVisibility(View.VISIBLE);
      infoLayout.setVisibility(View.VISIBLE);

      // A logged-in non-VIP user gets the VIP tip text. Logged-out users and VIPs get the
      // free-unlock text.
      if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && !UserManager.getInstance().getUserInfo().vip)
      {
        vipBtn.setText(getActivity().getResources().getText(R.string.AlbumBrowser_VipTip));
      }
      else
      {
        vipBtn.setText(getActivity().getResources().getText(R.string.UserInfo_VipUnlockFree));
      }
      // Hidden only for a logged-in VIP with zero chance1 left. chance1 is decremented in unlock
      // after each successful VIP unlock.
      if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && UserManager.getInstance().getUserInfo().vip && UserManager.getInstance().getUserInfo().chance1 == 0)
      {
        vipBtn.setVisibility(View.GONE);
      }
      else
      {
        vipBtn.setVisibility(View.VISIBLE);
        vipBtn.setOnClickListener(new View.OnClickListener()
        {
          @Override public void onClick(View v)
          {
            UmengDiyEventUtilKt.actionEvent(getContext(),"click_vip_unlock_photos",new UmengEventBean("点击对象所在页面", "个人主页"));

            unlock(0);
          }
        });
      }

      coinBtn.setOnClickListener(new View.OnClickListener()
      {
        @Override public void onClick(View v)
        {
          UmengDiyEventUtilKt.actionEvent(getContext(),"click_gold_right_pay",new UmengEventBean("点击对象所在页面", "个人主页 - 金币解锁确认支付弹窗"));

          UmengDiyEventUtilKt.actionEvent(getContext(),"click_gold_unlock_photos",new UmengEventBean("点击对象所在页面", "个人主页"));

          // judgeLoginAndShowDialog returns a pair whose first value is the login state. Anyone
          // not logged in gets no dialog.
          if(UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED)return;
          // The bottom dialog shows the user's coin balance and the price coin2. Its confirm
          // button calls unlock(1) and then dismisses the dialog.
          dialog = DialogUtil.showBottomDialog(getActivity(), R.layout.coins_unlock_ablum_dialog_layout, new DialogUtil.Convert() {
            @Override
            public void convert(View view) {
              view.setBackground(ShapeAndSelectUtil.INSTANCE.createShape(getActivity(),"#ffffff-20,20,0,0"));
              ((TextView)view.findViewById(com.cuechat.voice.group.R.id.tv_remain_coins_num)).setText(getString(R.string.UserInfo_Balance,
                  UserManager.getInstance().getUserInfo().coin));
              ((TextView)view.findViewById(com.cuechat.voice.group.R.id.tvPayCoinNum)).setText(""+Config.getConfig().getResult().media.coin2);
             view.findViewById(com.cuechat.voice.group.R.id.tvUnlockOk).setOnClickListener(new OnPreventRepeatedClickListener(500) {
                 @Override
                 public void onPreventClick(View view) {
                   unlock(1);
                   if(dialog!=null){
                     dialog.dismiss();
                   }
                 }
               });

            }
          });
        }
      });
    }
    else
    {
      blurringView.setVisibility(View.GONE);
      infoLayout.setVisibility(View.GONE);
    }

  }

  /**
   * type 0 is the VIP path and any other value is the coin path. Both return early unless the user
   * is logged in. VIP users call unlock with false as the second argument. A non-VIP user instead
   * gets VIPDialog, but only when the host is a BaseActivity.
   */
  final void unlock(int type) {
    if(UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED)return;
    if(type==0){
      if(UserManager.getInstance().getUserInfo().vip){
       
        HttpExtendsKt.getIPost().unlock(media.id,false,1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>((BaseActivity) getContext()){
          @Override
          public void onSuccess(Boolean bool) {
            if(bool){
            // Decrements only while positive, so the local count never goes below zero.
            if (UserManager.getInstance().getUserInfo().vip && UserManager.getInstance().getUserInfo().chance1 > 0)
            {
              UserManager.getInstance().getUserInfo().chance1--;
            }
            media.locked=false;
            blurringView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
            // Posts "refresh-" followed by the media id, for example "refresh-42".
            RxBus2.getInstance().post("refresh-"+String.valueOf(media.id));
              UmengDiyEventUtilKt.actionEvent(getContext(),"btn_unlock_phto",new UmengEventBean("解锁方式","VIP权限解锁"));

            }
          }
        });
      }else {

        FragmentActivity activity = getActivity();
        if (activity instanceof  BaseActivity) {
          VIPDialog.show((BaseActivity) activity, 25);
        }
      }
    }else {
      // coin must be a numeric string, since Integer.parseInt throws otherwise. Example: with a
      // balance of "30" and a price of 50, the pay dialog opens. With "80", startUnlock runs.
      if (Integer.parseInt(UserManager.getInstance().getUserInfo().coin) < Config.getConfig().getResult().media.coin2) {
        DialogUtilKtKt.showBottomPayDialog(ViewExtendAttrKt.getBaseActivity(getContext()), 25);
      }else {
        startUnlock();
      }
    }

  }

  private void startUnlock() {
    // The coin unlock passes true as the second argument, where the VIP path passes false. On a
    // true result it makes the same local changes as the VIP path.
    HttpExtendsKt.getIPost().unlock(media.id, true, 1).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
      @Override
      public void onSuccess(Boolean bool) {
        if (bool) {
          media.locked = false;
          blurringView.setVisibility(View.GONE);
          infoLayout.setVisibility(View.GONE);
          RxBus2.getInstance().post("refresh-" + String.valueOf(media.id));
            UmengDiyEventUtilKt.actionEvent(getContext(),"btn_unlock_phto",new UmengEventBean("解锁方式","金币解锁"));

        }
      }
    });
  }

  @Override public void monPause()
  {
    super.monPause();
    // Pauses without rewinding, so a later start() resumes from the same point.
    if(mPlayer.isPlaying()){
      mPlayer.pause();
    }
  }

  /**
   * Records the request even when the player is not ready or has been released. Playback starts
   * here only if the player exists, is prepared and is not already playing.
   */
  public void start(){
    needPlay=true;
    if(mPlayer!=null&&!mPlayer.isPlaying()&&isPrepared){
      ivPlay.setVisibility(View.INVISIBLE);
      mPlayer.start();
    }

  }
  /**
   * Called by the activity for off-screen pages. It does nothing unless playing, rewinds to 0
   * before pausing, and ignores any Throwable raised on the way.
   */
  public void pause(){
    if(mPlayer!=null&&mPlayer.isPlaying()){
      try
      {
      mPlayer.seekTo(0);
      mPlayer.pause();
      ivPlay.setVisibility(View.VISIBLE);
    }catch (Throwable e){


      }
    }
  }

  @Override public void monDestroyView()
  {
    // Nulling the field after release turns later start() and pause() calls into no-ops.
    if(mPlayer!=null){
      if(mPlayer.isPlaying()){
          mPlayer.pause();
       }
        mPlayer.release();
        mPlayer=null;
      }

      super.monDestroyView();
  }



}
