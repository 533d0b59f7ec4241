/*
 * Plays a single dice animation on one SVGA image view for a mic seat. add throws away anything
 * queued or playing and then calls play. play takes the item off the queue before showing it, so
 * at most one item is ever pending. playShaizi sets currentType from the item type. It then either
 * hides the view at once, or plays the SVGA and, when that finishes, shows the result image and
 * calls play again after 500 ms.
 */
package com.zalrorel.winkchat.chatRoom.bean;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.chatRoom.MicrAnimManager;
import com.zalrorel.winkchat.utils.extend.ViewExtendFunKt;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.LinkedList;

/**
 * 骰子
 */
public class MicrShaiZiBean {

    public LinkedList<MicrAnimManager.AnimBean> anims = new LinkedList<>();
    public String userId;
    public SVGAImageView iv;//礼物或表情动画
    public int index;
    private Activity mActivity;
    private int currentType;
    private boolean isPlaying;

    public MicrShaiZiBean(String userId, SVGAImageView iv, TextView tv, Activity mActivity) {
        this.userId = userId;
        this.iv = iv;
        this.mActivity = mActivity;
    }

    /**
     * A new roll always replaces the old one. Clearing isPlaying lets play start it at once, even
     * in the middle of an animation.
     */
    public void add(MicrAnimManager.AnimBean bean) {
        anims.clear();
        isPlaying = false;
        anims.add(bean);
        play();
    }

    private void play() {
        if (isPlaying) {
            return;
        }
        if (anims.size() <= 0) {
            return;
        }
        isPlaying = true;
        MicrAnimManager.AnimBean bean = anims.removeFirst();

        playShaizi(bean);

    }


    private void playShaizi(final MicrAnimManager.AnimBean animBean) {
        iv.setVisibility(View.VISIBLE);

        // Only types 103 to 106 update currentType. Any other type keeps the previous value, which
        // starts at 0, so it is shown or hidden like the last recognized type.
        switch (animBean.getType()) {
            case 103:
            case 104:
            case 105:
            case 106:
                currentType = animBean.getType();
                break;
            default:
                break;
        }
        // types 104 and 106 show no animation
        if (currentType == 104 || currentType == 106) {
            iv.setImageResource(R.color.transparent);
            iv.setVisibility(View.INVISIBLE);
            isPlaying = false;
            play();
        } else {

            iv.setCallback(new SVGACallback() {
                @Override
                public void onPause() {

                }

                @Override
                public void onFinished() {
                    try {
                        if (!TextUtils.isEmpty(animBean.getResultRes())) {
                            ViewExtendFunKt.loadUrlNew(iv, animBean.getResultRes(), true,
                                    "", 0, false, 0,
                                    false, false);
                        }
                        isPlaying = false;
                        // add both queues and starts an item, so this delayed play usually finds
                        // the queue empty and returns, leaving the result image visible.
                        iv.postDelayed(() -> {
                            play();
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStep(int frame, double percentage) {

                }

                @Override
                public void onRepeat() {

                }
            });

            ViewExtendFunKt.showSvgaFromUrl(iv, animBean.getUrl(), 1);
        }

    }

    /**
     * Only hides the view. A delayed play that was already posted still runs.
     */
    public void clear() {

        if (iv != null) {
            iv.setVisibility(View.INVISIBLE);
        }

    }
}
