/*
 * Shows one user's videos full screen and lets the viewer like, gift, report or start a chat about
 * the video currently showing. monCreate reads the starting index, video id, user id, user details
 * and video list from the intent, and requests over the network whatever was not passed.
 * checkVideoId then picks the entry to play and hands the list to WCVideoPlayView. The player
 * calls back through startLoad and loadComplete. Every action button works on
 * videoList.get(curIndex), so curIndex must track the player, and the pause and resume hooks keep
 * playback in step with the activity.
 */
package com.zalrorel.winkchat.module.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.listener.RepostCallbackListener;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.beans.BooleanCall;
import com.zalrorel.winkchat.model.beans.DonatedCallback;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.model.beans.MicrUserInfo;
import com.zalrorel.winkchat.model.beans.Moment;
import com.zalrorel.winkchat.model.beans.StaticConfig;
import com.zalrorel.winkchat.model.beans.UserFull;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.module.gift.GiftDialog;
import com.zalrorel.winkchat.module.gift.IActiveListener;
import com.zalrorel.winkchat.thirdparty.flyingheart.FlyingHeartUtils;
import com.zalrorel.winkchat.thirdparty.flyingheart.FlyingHeartView;
import com.zalrorel.winkchat.utils.StringUtil;
import com.zalrorel.winkchat.utils.UmengDiyEventUtilKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.alert.AlertDialog;
import com.zalrorel.winkchat.view.alert.DialogGiftCenterShow;
import com.zalrorel.winkchat.view.alert.DialogReportList;
import com.zalrorel.winkchat.view.follow.FollowUtil;
import com.zalrorel.winkchat.view.iwidget.VipHeadView;
import com.zalrorel.winkchat.view.iwidget.WCVideoPlayView;
import com.zalrorel.winkchat.view.msg.P2PChatActivity;
import com.zalrorel.winkchat.view.toast.IToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @描述 用户详情页全屏播放视频
 */
@Deprecated
public class UserVideoPlayActivity extends BaseActivity implements View.OnClickListener, WCVideoPlayView.WCVideoCallback{
	/**
	 * Holds the "video deleted" alert built in checkVideoId; its confirm button finishes the
	 * activity.
	 */
	private AlertDialog myDialog;
	private WCVideoPlayView wcVideoView;
	private FlyingHeartView mFlyHeart;
	/**
	 * Set true in monPause and false in monResume, so loadComplete does not start a video that
	 * finished loading while the activity was in the background.
	 */
	private boolean isBackgroundStop;

	// 当前播放的索引
	private int curIndex;
	/**
	 * curId is the PLAY_ID extra, used to find the index when none was passed; curUserId names the
	 * owner whose details and moments are loaded and reported.
	 */
	private String curId, curUserId;
	private UserFull.result curUser;
	/**
	 * Shared by the player, the like, gift and report handlers and startLoad; curIndex always
	 * indexes into this list.
	 */
	private List<Moment.result> videoList;

	public static String PLAY_INDEX = "PLAY_INDEX"; // 播放的索引
	public static String PLAY_ID = "playingId"; // 视频的id
	public static String USER_ID = "curUserId"; // 需要查找的用户Id
	public static String USER_FULL = "USER_FULL"; // 传入用户详情，可以避免请求网络
	public static String VIDEO_LIST = "VIDEO_LIST"; // 传入用户视频，可以避免请求网络

	@Override
	protected int getLayoutId() {
		// The layout is set explicitly with setContentView in monCreate rather than through this
		// id.
		return 0;
	}

	@Override
	public void monCreate(Bundle savedInstanceState) {
		super.monCreate(savedInstanceState);

		setContentView(R.layout.activity_user_video_play);
		wcVideoView = findViewById(R.id.wc_video_view);
		mFlyHeart = findViewById(R.id.like_fly_heart);

		// Registering here is what makes the player deliver startLoad and loadComplete to this
		// activity.
		wcVideoView.setVideoCallback(this);

		findViewById(R.id.vod_display_back_portrait).setOnClickListener(this);
		findViewById(R.id.vod_friend_add_btn).setVisibility(View.GONE);
		findViewById(R.id.vod_gift_btn).setOnClickListener(this);
		findViewById(R.id.vod_start_chat_btn).setOnClickListener(this);
		findViewById(R.id.vod_show_report_btn).setOnClickListener(this);

		// -1 means no index was passed, which makes checkVideoId search the list for curId
		// instead.
		curIndex = getIntent().getIntExtra(PLAY_INDEX, -1);
		curId = getIntent().getStringExtra(PLAY_ID);
		curUserId = getIntent().getStringExtra(USER_ID);
		videoList = (List<Moment.result>) getIntent().getSerializableExtra(VIDEO_LIST);
		curUser = (UserFull.result) getIntent().getSerializableExtra(USER_FULL);

		// A passed user's own id overrides the USER_ID extra, so header and videos belong to the
		// same person.
		if (curUser != null) {
			curUserId = curUser.getId();
		}

		// With no user id from either source nothing is loaded, and the player never receives
		// data.
		if (curUserId != null) {
			// User details and videos are fetched separately; each request updates only its own
			// part of the screen.
			if (curUser == null)
				getFullUser();
			else updateInfo();

			if (videoList == null)
				getMyMoment();
			else checkVideoId();
		}

		// The icon is swapped before the server answers; likeCallBack later flips the stored liked
		// flag and count, or on failure restores the icon from that flag.
		ViewExtendFunKt.click(findViewById(R.id.vod_like_btn), 1000, new Function1<View, Unit>() {
			@Override
			public Unit invoke(View view) {
				if (videoList != null && curIndex < videoList.size() && videoList.get(curIndex) != null) {
					Moment.result curVideo = videoList.get(curIndex);
					if (curVideo.isLiked()) {
                        // Video ids are kept as strings and parsed to long for the like and unlike
                        // requests.
                        HttpExtendsKt.getIPost().unlike(Long.parseLong(curVideo.getId())).enqueue(likeCallBack);
						((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
					} else {
                        HttpExtendsKt.getIPost().like(Long.parseLong(curVideo.getId())).enqueue(likeCallBack);
						((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
						// The heart animation and the analytics event fire only when liking, not
						// when unliking.
						FlyingHeartUtils.playFlying(mFlyHeart);
						UmengDiyEventUtilKt.actionEvent2(UserVideoPlayActivity.this, "find_video_detail_praise");
					}
				}
                return null;
            }
        });

	}

	/**
	 * Decides what the player gets. If no index was passed and curId matches, say at position 3,
	 * the list shrinks to that one video with curIndex 0. If an index such as 2 was passed and is
	 * in range, the whole list plays from 2. If the index stays -1, or the list is null or empty,
	 * the deleted-video alert appears.
	 */
	private void checkVideoId() {
		if (videoList != null && videoList.size() > 0) {

			Boolean found = false;

			// The id search runs only when no index came in the intent, so a passed index always
			// wins over PLAY_ID.
			if (curIndex == -1) {
				if (curUserId != null) {
					for (int i = 0; i < videoList.size(); i++) {
						if (videoList.get(i) != null && videoList.get(i).getId().equals(curId)) {
							curIndex = i;
							found = true;
							break;
						}
					}
				}
			}

			// An index at or past the list size falls through silently: no player data and no
			// alert.
			if (curIndex != -1) {
				if (curIndex < videoList.size()) {
					// A video found by id is played alone, so the viewer cannot move on to the
					// user's other videos.
					if (found) {
						List<Moment.result> tmpList = new ArrayList<>();
						tmpList.add(videoList.get(curIndex));
						videoList = tmpList;
						curIndex = 0;
						wcVideoView.setMomentData(tmpList, 0);
					} else wcVideoView.setMomentData(videoList, curIndex);
				}
			} else {
				myDialog = new AlertDialog(this).builder();
				myDialog.setGone().setTitle(getString(R.string.Common_Tips))
						.setMsg(getString(R.string.Chat_VideoDeleted)).setPositiveButton(getString(R.string.Common_Sure), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}).show();
			}
		} else {
			// Same alert as an unmatched id: a null or empty list is treated as the video having
			// been deleted.
			myDialog = new AlertDialog(this).builder();
			myDialog.setGone().setTitle(getString(R.string.Common_Tips))
					.setMsg(getString(R.string.Chat_VideoDeleted)).setPositiveButton(getString(R.string.Common_Sure), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}).show();
		}
	}

	/**
	 * On success stores the user and fills the header; failures are ignored, so the header stays
	 * as laid out.
	 */
	private void getFullUser() {
		PostRequest.getUserFull(curUserId, new Callback<UserFull>() {
			@Override
			public void onResponse(Call<UserFull> call, Response<UserFull> response) {
				UserFull temp = response.body();
				if (temp != null && temp.getResult() != null) {
					curUser = temp.getResult();
					updateInfo();
				}
			}

			@Override
			public void onFailure(Call<UserFull> call, Throwable t) {

			}
		});
	}

	/**
	 * The response's result becomes videoList even when null; checkVideoId then shows the
	 * deleted-video alert. The isFinishing check keeps a late reply from touching a closing
	 * screen.
	 */
	private void getMyMoment() {
		HttpExtendsKt.getIPost().getMoments(curUserId, 0L, 100).enqueue(new Callback<Moment>() {
			@Override
			public void onResponse(Call<Moment> call, Response<Moment> response) {
				if (isFinishing()) return;
				Moment temp = response.body();
				if (temp != null) {
					videoList = temp.getResult();
					checkVideoId();
				}
			}

			@Override
			public void onFailure(Call<Moment> call, Throwable t) {

			}
		});
	}

	/**
	 * Fills the header from curUser: avatar, age line, gender icon, flag, follow button, name and
	 * up to five tags.
	 */
	private void updateInfo() {
		if (curUser != null) {
			if (curUser.getPhoto() != null) {
				String mAvatar = curUser.getPhoto().getSmall_url();
				((VipHeadView) findViewById(R.id.vod_title_avater)).setData(mAvatar == null ? "" : mAvatar, curUser.isVip(), curUser.viplvl, curUser.isOnline());
			}

			// Each part appears only when positive; for age 25, height 170 and weight 0 the text
			// is "25 170cm ".
			String age = "";
			if (curUser.getAge() > 0) age = curUser.getAge() + " ";
			if (curUser.getHeight() > 0) age += (curUser.getHeight() + "cm ");
			if (curUser.getWeight() > 0) age += (curUser.getWeight() + "kg");
			((TextView) findViewById(R.id.found_show_age)).setText(age);

			// Gender 1 shows the first icon; every other value, 0 included, shows the second.
			int gender = curUser.getGender();
			findViewById(R.id.vod_m_icon).setVisibility(gender == 1 ? View.VISIBLE : View.GONE);
			findViewById(R.id.vod_wm_icon).setVisibility(gender == 1 ? View.GONE : View.VISIBLE);

			// Only an empty country code hides the flag view; any other value is passed to loadGq.
			String cc = curUser.getCc();
			if (!"".equals(cc)) {
				ViewExtendFunKt.loadGq(((ImageView)findViewById(R.id.country_flag)), cc, true);
			}else{
				findViewById(R.id.country_flag).setVisibility(View.GONE);
			}

			// The follow button is hidden when the viewer already follows this user or is looking
			// at their own videos; a missing login id is compared as "".
			boolean isFollow = FollowUtil.INSTANCE.isFollow(curUser.follow_state);
			String userId = UserManager.getInstance().getUserId();
			if (isFollow || StringUtil.isEquals(userId!=null ? userId : "",curUser.getId())){
				findViewById(R.id.addfriend).setVisibility(View.GONE);
			}else{
				findViewById(R.id.addfriend).setVisibility(View.VISIBLE);
			}


			((TextView) findViewById(R.id.vod_title_name)).setText(curUser.getName());


			// Exactly five tag views exist: with 3 tags, views 1 to 3 show words and 4 to 5 are
			// hidden; tags past the fifth are ignored.
			List<View> tagViewList = new ArrayList<>();
			tagViewList.add(findViewById(R.id.user_tag_bt1));
			tagViewList.add(findViewById(R.id.user_tag_bt2));
			tagViewList.add(findViewById(R.id.user_tag_bt3));
			tagViewList.add(findViewById(R.id.user_tag_bt4));
			tagViewList.add(findViewById(R.id.user_tag_bt5));

			if (curUser.getTags() != null && curUser.getTags().size() > 0) {
				for (int i = 0; i < 5; i++) {
					if (i < curUser.getTags().size()) {
						tagViewList.get(i).setVisibility(View.VISIBLE);
						((TextView)tagViewList.get(i)).setText(curUser.getTags().get(i).getWord());
					} else tagViewList.get(i).setVisibility(View.GONE);
				}
			} else
				for (int i = 0; i < 5; i++) {
					tagViewList.get(i).setVisibility(View.GONE);
				}
		}
	}

	/**
	 * Created on the first report and reused after that; reportReplyListener clears it on reply or
	 * error, so the next report builds a fresh one.
	 */
	RepostCallbackListener repostListener;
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.vod_display_back_portrait:
				finish();
				break;
			case R.id.vod_gift_btn:
				// Opens the gift picker; a chosen gift comes back through
				// emoticonListener.donateGift.
				GiftDialog.otherShow(this, emoticonListener, 12);
				break;
			case R.id.vod_show_report_btn:
				DialogReportList.show(this, new DialogReportList.DialogReportListClickListener() {
					@Override
					public void onItemclick(int curReportId) {
						// Nothing is reported unless curIndex points at an existing video.
						if (videoList == null || curIndex < 0 || curIndex >= videoList.size() || videoList.get(curIndex) == null) return;
						if (repostListener == null) repostListener = new RepostCallbackListener();
						repostListener.curContent = UserVideoPlayActivity.this;
						repostListener.curShutView = findViewById(R.id.vod_content);
						repostListener.curListener = reportReplyListener;
						repostListener.curReportId = curReportId;
						// The report names the owner, the chosen reason, the type "moment" and the
						// current video's id.
						PostRequest.report(curUserId,curReportId,"moment",Long.parseLong(videoList.get(curIndex).getId()),repostListener);
					}

					@Override
					public void onDismiss() {

					}
				});
				break;

			case R.id.vod_start_chat_btn:
				// Chat needs the owner's id and name, so the button does nothing until curUser has
				// loaded.
				if (curUser == null) break;
				Intent intent = new Intent(this, P2PChatActivity.class);
				intent.putExtra("sessionId", curUser.getId());
				intent.putExtra("sessionName", curUser.getName());
				startActivity(intent);
				UmengDiyEventUtilKt.actionEvent2(this, "find_video_detail_chat");
				break;
		}
	}

	@Override
	public void monBackPressed() {
		super.monBackPressed();
	}

	@Override
	public void monRestart() {
		super.monRestart();
	}

	/**
	 * Releases the player together with the activity.
	 */
	@Override
	public void monDestroy() {
		super.monDestroy();
		if(wcVideoView!=null) {
			wcVideoView.monDestroy();
		}
	}

	/**
	 * Playback restarts only when the player reports that it was playing before the pause.
	 */
	@Override
	public void monResume() {
		super.monResume();
		isBackgroundStop = false;
		if (wcVideoView != null && wcVideoView.getVideoPlayState())
			wcVideoView.start();
	}

	@Override
	public void monPause() {
		super.monPause();
		if (wcVideoView.isPlaying())
			wcVideoView.pause(false);
		isBackgroundStop = true;
	}


	/**
	 * On a true result flips the stored liked flag and moves the count by one, e.g. likes "5" and
	 * not liked becomes liked with "6". The count label is hidden at 0 and the icon is set again
	 * from the new flag.
	 */
	Callback<BooleanCall> likeCallBack =new Callback<BooleanCall>() {

		@Override
		public void onResponse(Call<BooleanCall> call, Response<BooleanCall> response) {
			if (isFinishing()) return;
			BooleanCall haveLiked = response.body();
			if (haveLiked != null && haveLiked.isResult()) {
				if (videoList != null && curIndex < videoList.size() && videoList.get(curIndex) != null) {
					Moment.result curVideo = videoList.get(curIndex);
					if (curVideo.isLiked()) {
						curVideo.setIsLiked(false);
						curVideo.setLikes("" + (Integer.parseInt(curVideo.getLikes()) - 1));
						IToast.showCenter(UserVideoPlayActivity.this, getString(R.string.Discover_Unlike), 0);
					} else {
						curVideo.setIsLiked(true);
						curVideo.setLikes("" + (Integer.parseInt(curVideo.getLikes()) + 1));
						IToast.showCenter(UserVideoPlayActivity.this, getString(R.string.Discover_Like), 0);
					}

					if (Integer.parseInt(curVideo.getLikes()) > 0) {
						findViewById(R.id.vod_like_num_text).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.vod_like_num_text)).setText(curVideo.getLikes());
					} else
						findViewById(R.id.vod_like_num_text).setVisibility(View.GONE);

					if (curVideo.isLiked())
						((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
					else ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
				}
			}
		}

		@Override
		public void onFailure(Call<BooleanCall> call, Throwable t) {
			// Because the click swapped the icon early, a failed request puts it back to match the
			// unchanged liked flag.
			if (isFinishing()) return;
			if (videoList != null && curIndex >= 0 && curIndex < videoList.size() && videoList.get(curIndex) != null)
				((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(videoList.get(curIndex).isLiked() ? R.mipmap.icon_zan_h : R.mipmap.icon_zan_n);
		}
	};

	/**
	 * Sends the gift chosen in GiftDialog to the owner of the current video, tagged with type
	 * "moment" and the video id.
	 */
	private IActiveListener emoticonListener = new IActiveListener() {
		@Override
		public void donateGift(Gift gift, List<MicrUserInfo> to_users, int giftNum) {
			if (videoList != null && curIndex < videoList.size() && videoList.get(curIndex) != null) {
				Moment.result curVideo = videoList.get(curIndex);

				// The request id is the login user id, or "" when absent, followed by the current
				// time in milliseconds.
				String timestamp = "" + new Date().getTime();
				String request_id = UserManager.getInstance().getUserId();
				if (request_id == null) request_id = "";
				request_id = request_id + timestamp;

				// Fudai gifts go through donateFudai with a count of 1. The animation id packs
				// both ids, e.g. gift.id 3 and returned gift_id 7 give 3*65536+7 = 196615.
				if (gift instanceof StaticConfig.Fudai) {
                    HttpExtendsKt.startRequest(HttpExtendsKt.getIPost().donateFudai(curUser.getId(), gift.id, 1, request_id, "moment", Integer.parseInt(curVideo.getId())), UserVideoPlayActivity.this, fudaiResult -> {
						// The returned coin balance replaces the cached one on the logged-in user.
						UserManager.getInstance().getUserInfo().coin = "" + fudaiResult.coin;
						DialogGiftCenterShow.showSVGA(UserVideoPlayActivity.this, (gift.id << 16) + fudaiResult.gift_id, null);
                        return Unit.INSTANCE;
                    });
				}
				else
					HttpExtendsKt.getIPost().giftDonate(curUser.getId(), gift.id, giftNum, false, 1, request_id, "moment",Integer.parseInt(curVideo.getId()),gift.isPackage).enqueue(new Callback<DonatedCallback>() {
						@Override
						public void onResponse(Call<DonatedCallback> call, Response<DonatedCallback> response) {
							// Coins are updated only for a logged-in user with a usable body, but
							// the gift animation plays on every response that arrives while the
							// activity is open.
							if (isFinishing()) return;
							DonatedCallback donatedCallback = response.body();
							if (donatedCallback != null && donatedCallback.getResult() != null &&
									UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED)
								UserManager.getInstance().getUserInfo().coin = "" + donatedCallback.getResult().getCoin();
							DialogGiftCenterShow.showSVGA(UserVideoPlayActivity.this, gift.id, null);
						}

						@Override
						public void onFailure(Call<DonatedCallback> call, Throwable t) {
						}
					});
			}
		}

		@Override
		public void close() {

		}
	};

	/**
	 * Starts playback as soon as a video is ready, unless the activity is paused.
	 */
	@Override
	public void loadComplete() {
		if (!isBackgroundStop)
			wcVideoView.start();
	}

	/**
	 * The player reports the index it is loading; adopting it here keeps the like, gift and report
	 * actions on the visible video. The count label and icon are then refreshed, with the label
	 * hidden when likes is 0.
	 */
	@Override
	public void startLoad(int curIndex) {
		this.curIndex = curIndex;
		if (Integer.parseInt(videoList.get(curIndex).getLikes()) > 0) {
			findViewById(R.id.vod_like_num_text).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.vod_like_num_text)).setText(videoList.get(curIndex).getLikes());
		} else findViewById(R.id.vod_like_num_text).setVisibility(View.GONE);

		if (videoList.get(curIndex).isLiked())
			((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_h);
		else ((ImageView) findViewById(R.id.vod_like_btn)).setImageResource(R.mipmap.icon_zan_n);
	}
}
