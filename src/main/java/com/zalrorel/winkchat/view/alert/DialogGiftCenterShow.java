/*
 * Plays gift animations one after another in an overlay view added to the activity's decor view.
 * showSVGA appends a gift id to a static queue. Playback starts only when that id is the queue's
 * only entry. The playing id stays at the head of the queue until onFinished or skipHead removes
 * it, and then the next id starts. The overlay, its views, the queue and isPlaying are all static,
 * so one queue serves the whole app, and clearPlay resets it. A plain gift id loads through
 * SvgaCacheManager. A combined id decodes the bag's SVGA file with SVGAParser and draws the gift's
 * cover into the "img_gift" slot.
 */
package com.zalrorel.winkchat.view.alert;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.manager.SvgaCacheManager;
import com.zalrorel.winkchat.model.beans.Gift;
import com.zalrorel.winkchat.model.beans.StaticConfig;
import com.zalrorel.winkchat.utils.AppUtil;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.SPUtil;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;
import com.zalrorel.winkchat.utils.extend.ViewExtendAttrKt;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.tencent.bugly.crashreport.CrashReport;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DialogGiftCenterShow {

    private static View rootView;
    private static SVGAImageView svgaImageView;
    /**
     * Holds the pending gift ids in order. Index 0 is the one playing or about to play.
     */
    private static List<Integer> gifts = new ArrayList<>();
    /**
     * True from the moment an animation starts until the queue runs empty or clearPlay runs.
     */
    public static boolean isPlaying = false;
    private static SVGAParser svgaParse = null;
    public static TextView tvFuDaiLeft = null;
    public static TextView tvFuDaiRight = null;

    /**
     * Queues a gift with no completion listener. It returns null if the activity is destroyed.
     */
    public static SVGAImageView showSVGA(Activity activity, int gift_id) {
        if (activity.isDestroyed()) {
            return null;
        }
        return showSVGA(activity, gift_id, null);
    }

    /**
     * Detaches the overlay from whichever parent holds it and stops the animation with its frame
     * cleared. It then drops every static view reference and empties the queue, so the next
     * showSVGA inflates a fresh overlay.
     */
    public static void clearPlay() {
        if (rootView != null && rootView.getParent() != null) {
            if (((ViewGroup) rootView.getParent()) != null) {
                try {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                } catch (Exception e) {

                }
            }
        }
        if (svgaImageView != null) {
            // Removes the callback before stopping, so this overlay gets no further queue
            // callbacks.
            svgaImageView.setCallback(null);
            svgaImageView.stopAnimation(true);
        }
        rootView = null;
        svgaImageView = null;
        System.gc();
        tvFuDaiLeft = null;
        tvFuDaiRight = null;
        gifts.clear();
        isPlaying = false;
    }

    /**
     * Returns the overlay's SVGAImageView, or null when the activity is already destroyed.
     */
    public static SVGAImageView showSVGA(Activity activity, int gift_id, IGiftPlayCompleteListener listener) {
        if (activity.isDestroyed()) {
            return null;
        }
        if (rootView != null) {
            // When an overlay created for a different activity exists, it is discarded along with
            // its queue before the new id is added.
            if (activity != ViewExtendAttrKt.getActivity(rootView)) {
                // The overlay belongs to another activity: drop it and its queue
                clearPlay();
            }
        }
        gifts.add(gift_id);
        // The first call for an empty overlay inflates it and wires the callback. The activity and
        // listener captured here serve every gift played by this overlay, and listeners passed to
        // later calls are not used while it exists.
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.gift_show_layout, null, false);

            svgaImageView = rootView.findViewById(R.id.dialog_show_svga);
            tvFuDaiRight = rootView.findViewById(R.id.tvFuDaiRight);
            tvFuDaiLeft = rootView.findViewById(R.id.tvFuDaiLeft);
            // Lifts the bottom label by 130dp plus the virtual navigation bar height, so it stays
            // clear of the bar.
            ViewExtendAttrKt.setMarginBottom(tvFuDaiLeft, (int) StringExtendFunKt.dp(130) + AppUtil.INSTANCE.getVirtualBarHeight(activity));
            svgaImageView.setCallback(new SVGACallback() {
                @Override
                public void onPause() {

                }

                @Override
                public void onFinished() {
                    // Falls back to the creating call's gift_id only if the queue is already
                    // empty.
                    int finishedId = gift_id;
                    if (gifts != null && gifts.size() > 0) {
                        finishedId = gifts.remove(0);
                    }
                    if (listener != null) {
                        // Reports the id of the queued gift that just finished.
                        listener.onFinished(finishedId);
                    }
                    // If more ids are waiting, the next one plays. Otherwise the overlay is
                    // removed and every static reference is cleared, so the next showSVGA builds a
                    // new overlay.
                    if (gifts.size() > 0) {
                        startPlayAnimation(activity);
                    } else {
                        rootView.setVisibility(View.GONE);
                        isPlaying = false;
                        ((ViewGroup) rootView.getParent()).removeView(rootView);
                        svgaImageView.setCallback(null);
                        svgaImageView = null;
                        tvFuDaiLeft = null;
                        tvFuDaiRight = null;
                        rootView = null;
                        System.gc();
                    }
                }

                @Override
                public void onRepeat() {

                }

                @Override
                public void onStep(int i, double v) {

                }
            });
            ((ViewGroup) activity.getWindow().getDecorView()).addView(rootView);
        }

        // Starts playback only when this id made the queue non-empty. For example, adding 7 to an
        // empty queue starts 7. Adding 9 while 7 plays leaves the size at 2, and 9 starts from
        // onFinished after 7 is removed.
        if (gifts.size() == 1) {
            startPlayAnimation(activity);
        }

        return svgaImageView;
    }

    /**
     * Plays the id at the head of the queue. If the gift or its media is missing, it moves to the
     * next id through skipHead.
     */
    private static void startPlayAnimation(Activity activity) {
        if (rootView == null) {
            return;
        }
        isPlaying = true;
        int idx = gifts.get(0);
        Gift gift = null;
        StaticConfig.Fudai fudai = null;
        // Ids above 0xffff carry a lucky-bag id in the upper 16 bits and a gift id in the lower 16 bits
        if (idx > 0xffff) {
            // Example: idx 0x30005 gives bag id 3 from idx >>> 16 and gift id 5 from idx & 0xffff.
            fudai = StaticConfig.getFuDaiWithId(idx >>> 16);
            gift = Gift.getGiftOfConfig(idx & 0xffff);
        } else {
            gift = Gift.getGiftOfConfig(idx);
        }
        if (gift == null) {
            skipHead(activity);
            return;
        }
        if (gift.getVideo() == null || TextUtils.isEmpty(gift.getVideo().getUrl())) {
            String configsJson = SPUtil.readString("winkchat.config", "sys_config");
            // Reports the gift with no video URL to crash reporting. The report includes the
            // stored sys_config JSON, or "sys_config is empty", plus the gift serialized as JSON.
            // The queue then moves on.
            CrashReport.postCatchedException(new GiftVideoNullException((TextUtils.isEmpty(configsJson) ? "sys_config is empty" : configsJson) + ":current gift is " + new Gson().toJson(gift)));
            skipHead(activity);
            return;
        }
        if (fudai == null) {
            if (rootView != null) {
                rootView.setBackgroundColor(StringExtendFunKt.toColor("#00000000"));
            }
            Gift finalGift = gift;
            SvgaCacheManager.INSTANCE.getVideo(gift.getVideo().getUrl(), new SvgaCacheManager.onSvgaListener() {
                @Override
                public void onSuccess(SVGAVideoEntity videoEntity, int displayIndex) {
                    // The overlay may have been cleared while the video loaded; in that case
                    // nothing is shown.
                    if (rootView != null && svgaImageView != null) {
                        rootView.setVisibility(View.VISIBLE);
                        ConstraintLayout.LayoutParams layoutParams;
                        // When the gift has a positive width and height, the view gets that size
                        // and is constrained on all four sides to the root, which centers it.
                        // Otherwise it fills the overlay.
                        if (finalGift.height > 0 && finalGift.width > 0) {
                            layoutParams = new ConstraintLayout.LayoutParams(finalGift.width, finalGift.height);
                            layoutParams.topToTop = com.cuechat.voice.group.R.id.root;
                            layoutParams.bottomToBottom = com.cuechat.voice.group.R.id.root;
                            layoutParams.startToStart = com.cuechat.voice.group.R.id.root;
                            layoutParams.endToEnd = com.cuechat.voice.group.R.id.root;
                        } else {
                            layoutParams = new ConstraintLayout.LayoutParams(-1, -1);
                        }
                        svgaImageView.setLayoutParams(layoutParams);
                        svgaImageView.setVideoItem(videoEntity);
                        // Plays once, so onFinished fires after a single loop and advances the
                        // queue.
                        svgaImageView.setLoops(1);
                        svgaImageView.startAnimation();
                    }
                }

                @Override
                public void onFailed() {
                    LogUtil.e("DialogGiftCenterShow", "getGiftVideo onFailed");
                    skipHead(activity);
                }
            });
        } else {
            if (rootView != null) {
                rootView.setBackgroundColor(StringExtendFunKt.toColor("#33000000"));
            }
            // A bag animation needs both the bag's video URL and the gift's big cover URL. If
            // either is missing, it is skipped.
            if (fudai.video == null || TextUtils.isEmpty(fudai.video.url) || gift.video == null || gift.video.getCover() == null || TextUtils.isEmpty(gift.video.getCover().getBig_url())) {
                skipHead(activity);
                return;
            }
            if (rootView != null) {

                URL url = null;
                try {
                    url = new URL(fudai.video.url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (url == null) {
                    skipHead(activity);
                    return;
                }
                // Created lazily with the application object and reused for every later bag
                // decode.
                if (svgaParse == null)
                    svgaParse = new SVGAParser(SampleApplicationLike.getApp());
                Gift finalGift1 = gift;
                svgaParse.decodeFromURL(url, new SVGAParser.ParseCompletion() {
                    @Override
                    public void onComplete(SVGAVideoEntity videoEntity) {
                        // If the overlay was cleared during decoding, the result is discarded.
                        if (svgaImageView == null) {
                            return;
                        }
                        SVGADynamicEntity dynamicEntity = new SVGADynamicEntity();
                        // Puts the gift's cover image into the animation's "img_gift" slot, so one
                        // bag animation can show any gift.
                        dynamicEntity.setDynamicImage(finalGift1.video.getCover().getBig_url(), "img_gift");
                        SVGADrawable drawable = new SVGADrawable(videoEntity, dynamicEntity);
                        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(-1, -1);
                        svgaImageView.setLayoutParams(layoutParams);
                        svgaImageView.setImageDrawable(drawable);
                        svgaImageView.setVisibility(View.VISIBLE);
                        svgaImageView.setLoops(1);
                        svgaImageView.startAnimation();
                    }

                    @Override
                    public void onError() {
                        skipHead(activity);
                    }
                });
            }
        }
    }

    /**
     * Drops the head id. It plays the next id if one remains; otherwise it only resets isPlaying,
     * and the overlay stays attached for the next showSVGA to reuse.
     */
    private static void skipHead(Activity activity) {
        if (gifts.size() > 0) {
            gifts.remove(0);
        }
        if (gifts.size() > 0) {
            startPlayAnimation(activity);
        } else {
            isPlaying = false;
        }
    }

    /**
     * Used only to carry the missing-video report to CrashReport.
     */
    static class GiftVideoNullException extends Exception {
        public GiftVideoNullException(String message) {
            super(message);
        }
    }

    public interface IGiftPlayCompleteListener {
        /**
         * Receives the queued id that just finished. For a combined id, this is the full value
         * with both halves.
         */
        void onFinished(int giftId);
    }
}
