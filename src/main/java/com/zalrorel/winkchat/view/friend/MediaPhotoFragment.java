/*
 * Shows one album photo and, when its Media is private and locked, covers it with a blur layer and
 * an unlock panel offering VIP or coin unlock. getInstance keeps the Media and scene in fields and
 * puts only the big photo URL in the arguments; initView reads that URL back, loads it, sets the
 * coin price label and calls setLocked to wire the buttons. Both unlock paths call the same unlock
 * endpoint with a coins flag and a type of 2 for scene 27, otherwise 1. A true result marks the
 * media unlocked, hides the overlay and posts "refresh-" plus the media id on RxBus2.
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
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.fragment.MyBaseFragment;
import com.zalrorel.winkchat.view.user.VIPDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import uk.co.senab2.photoview2.PhotoView;

public class MediaPhotoFragment extends MyBaseFragment {
    private PhotoView iv;
    private String path;
    static final private String path_key = "path_key";
    private Media media;
    private ImageView blurringView;
    private View infoLayout;
    private TextView vipBtn;
    private TextView coinBtn;
    private Dialog confirmDialog;
    /**
     * Pricing and request type depend on this: 27 selects coin3 and type 2, while any other value
     * selects coin1 and type 1.
     */
    private int scene;

    /**
     * Media and scene are set as plain fields here, not in the Bundle; only the photo URL travels
     * in the arguments.
     */
    public static MediaPhotoFragment getInstance(Media media, int scene) {
        MediaPhotoFragment videoGifFragment = new MediaPhotoFragment();
        videoGifFragment.media = media;
        videoGifFragment.scene = scene;
        Bundle bundle = new Bundle();
        bundle.putString(path_key, media.photo.big_url);
        videoGifFragment.setArguments(bundle);
        return videoGifFragment;
    }

    @Override
    public View monCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby_album_photo, container, false);
        return view;
    }

    @Override
    public void monViewCreated(View view, Bundle savedInstanceState) {
        super.monViewCreated(view, savedInstanceState);
        initView(view);
    }

    protected void initView(View view) {
        path = getArguments().getString(path_key);
        iv = view.findViewById(com.cuechat.voice.group.R.id.iv);
        blurringView = view.findViewById(R.id.priview_locked_blurview2);
        infoLayout = view.findViewById(R.id.priview_locked_info_layout);
        vipBtn = (TextView) view.findViewById(R.id.priview_locked_vip_btn);
        coinBtn = (TextView) view.findViewById(R.id.priview_locked_coin_btn);
        // The button shows the price that unlock(1) checks and charges: coin3 for scene 27, coin1
        // for every other scene.
        if (scene == 25) {
            coinBtn.setText(String.format(getContext().getString( R.string.UserInfo_PriviewLockedCoinLabelPhoto), Config.getConfig().getResult().media.coin1 + ""));
        } else {
            coinBtn.setText(String.format(getContext().getString( R.string.UserInfo_PriviewLockedCoinLabelPhoto), (scene == 27 ? Config.getConfig().getResult().media.coin3 : Config.getConfig().getResult().media.coin1) + ""));
        }
        ViewExtendFunKt.loadUrlNew(iv, path);
        setLocked();
    }

    private void setLocked() {
        // The overlay and buttons appear only when media exists and is both private and locked; in
        // every other case both overlay views are hidden.
        if (media != null && media.isPrivate && media.locked) {
            blurringView.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            //判断显示解锁文字

            try {
                // A logged-in non-VIP user gets the VIP tip text; a VIP or a user who is not
                // logged in gets the free-unlock text, and any exception while reading the user
                // falls back to the VIP tip.
                if (UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED && !UserManager.getInstance().getUserInfo().vip) {
                    vipBtn.setText(getActivity().getResources().getText( R.string.AlbumBrowser_VipTip));
                } else {
                    vipBtn.setText(getActivity().getResources().getText(R.string.UserInfo_VipUnlockFree));
                }
            } catch (Exception e) {
                vipBtn.setText(getActivity().getResources().getText( R.string.AlbumBrowser_VipTip));
            }

            // The VIP button is hidden only for a logged-in user whose chance1 is 0; otherwise it
            // stays visible, and unlock(0) itself checks login.
            if (UserManager.getInstance().getLoginState()==UserManager.LoginState.LOGINED && UserManager.getInstance().getUserInfo().chance1 == 0) {
                vipBtn.setVisibility(View.GONE);
            } else {
                vipBtn.setVisibility(View.VISIBLE);
                vipBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UmengDiyEventUtilKt.actionEvent(getContext(),"click_vip_unlock_photos",new UmengEventBean("点击对象所在页面","个人主页"));
                        unlock(0);
                    }
                });
            }

            // The coin path checks login before any dialog appears; a user who is not logged in
            // gets the login prompt and nothing else.
            coinBtn.setOnClickListener((v) -> {

                UmengDiyEventUtilKt.actionEvent(getContext(),"click_gold_right_pay",new UmengEventBean("点击对象所在页面","个人主页 - 金币解锁确认支付弹窗"));
                if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) {
                    return;
                }
                UmengDiyEventUtilKt.actionEvent(getContext(),"click_gold_unlock_photos",new UmengEventBean("点击对象所在页面","个人主页"));
                // The dialog shows the same scene-dependent price that unlock(1) checks, plus the
                // current coin balance.
                dialog =    DialogUtil.showBottomDialog(getActivity(),R.layout.coins_unlock_ablum_dialog_layout, dialogView -> {
                    dialogView.setBackground(ShapeAndSelectUtil.INSTANCE.createShape(getActivity(),"#ffffff-20,20,0,0"));
                    TextView unlockPrice = dialogView.findViewById(com.cuechat.voice.group.R.id.tvPayCoinNum);
                    unlockPrice.setText((scene == 27 ? Config.getConfig().getResult().media.coin3 : Config.getConfig().getResult().media.coin1) + "");

                    TextView remainCoins = dialogView.findViewById(com.cuechat.voice.group.R.id.tv_remain_coins_num);
                    remainCoins.setText(getString( R.string.UserInfo_Balance ,UserManager.getInstance().getUserInfo().coin));

                    // The 500 ms guard keeps a quick double tap from sending two unlock requests;
                    // the dialog is dismissed through the field assigned by showBottomDialog.
                    dialogView.findViewById(com.cuechat.voice.group.R.id.tvUnlockOk).setOnClickListener(new OnPreventRepeatedClickListener(500) {
                        @Override
                        public void onPreventClick(View v) {
                            unlock(1);
                            if(MediaPhotoFragment.this.dialog!=null){
                                MediaPhotoFragment.this.dialog.dismiss();
                            }
                        }
                    });
                });



            });
        } else {
            blurringView.setVisibility(View.GONE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the coin confirmation dialog so that its OK button's listener can dismiss it.
     */
    Dialog dialog=null;

    /**
     * @param type 0是 VIP解锁 1是 金币解锁
     */
    final void unlock(int type) {
        // Both paths re-check login, so a user who is not logged in only sees the login prompt.
        if (UserManager.getInstance().judgeLoginAndShowDialog(getActivity()).first != UserManager.LoginState.LOGINED) {
            return;
        }
        if (type == 0) {
            // A VIP unlocks without coins (coins flag false); a non-VIP is sent to the VIP dialog
            // instead, but only when the host activity is a BaseActivity.
            if (UserManager.getInstance().getUserInfo().vip) {
                HttpExtendsKt.getIPost().unlock(media.id, false, scene == 27 ? 2 : 1).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
                            @Override
                            public void onSuccess(Boolean result) {
                                if (result) {
                                    // After a confirmed VIP unlock, the local chance1 count goes
                                    // down by one but never below 0, which keeps the VIP button's
                                    // hide test in setLocked in step.
                                    if (UserManager.getInstance().getUserInfo().vip) {
                                        if (UserManager.getInstance().getUserInfo().chance1 > 0) {
                                            UserManager.getInstance().getUserInfo().chance1 = UserManager.getInstance().getUserInfo().chance1 - 1;
                                        }
                                    }
                                    media.locked = false;
                                    blurringView.setVisibility(View.GONE);
                                    infoLayout.setVisibility(View.GONE);
                                    RxBus2.getInstance().post("refresh-" + media.id);
                                    UmengDiyEventUtilKt.actionEvent(getContext(),"btn_unlock_phto",new UmengEventBean("解锁方式","VIP权限解锁"));
                                }
                            }
                        });
            } else {
                FragmentActivity activity = getActivity();
                if (activity instanceof BaseActivity) {
                    VIPDialog.show(((BaseActivity) activity), 26);
                }
            }
        } else {
            // The balance is stored as a string; Integer.parseInt throws NumberFormatException if
            // it is not numeric.
            int userCoins =Integer.parseInt(UserManager.getInstance().getUserInfo().coin) ;
            int needCoins = Config.getConfig().getResult().media.coin1;
            if (scene == 25) {
                needCoins = Config.getConfig().getResult().media.coin1;
            } else if (scene == 27) {
                needCoins = Config.getConfig().getResult().media.coin3;
            }

            // Example: in scene 27 with balance "30" and coin3 at 50, 30 < 50 opens the top-up
            // dialog; a balance exactly equal to the price goes on to startUnlock.
            if (userCoins< needCoins) {
                //金币不足，弹出充值弹窗
                DialogUtilKtKt.showBottomPayDialog(ViewExtendAttrKt.getBaseActivity(getContext()),26);
            } else {
                startUnlock(scene);
            }
        }
    }

    private void startUnlock(int scene) {
        // Same endpoint as the VIP path, with the coins flag set to true; a false result changes
        // nothing, so the overlay stays in place.
        HttpExtendsKt.getIPost().unlock(media.id, true, scene == 27 ? 2 : 1).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NetResult<Boolean>((BaseActivity) getContext()) {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            media.locked = false;
                            blurringView.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                            RxBus2.getInstance().post("refresh-" + media.id);
                            UmengDiyEventUtilKt.actionEvent(getContext(),"btn_unlock_phto",new UmengEventBean("解锁方式","金币解锁"));

                        }
                    }
                });
    }
}
