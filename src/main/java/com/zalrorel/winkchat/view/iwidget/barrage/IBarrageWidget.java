/*
 * Scrolls barrage views from right to left across the widget in up to three stacked rows. Once
 * startPlay begins the loop, a main-thread Handler polls linkedList every three seconds. It shows
 * a polled view only if the view's content-description hash is still registered in YxUtil and no
 * child already carries that hash. showDanmu picks a row from the current children, then adds the
 * view and animates its left margin for eight seconds. After that it removes the view and
 * unregisters the hash. pauseHandler, resumeHandler and clearAllBarrage stop or restart the
 * polling.
 */
package com.zalrorel.winkchat.view.iwidget.barrage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.model.beans.OfferResult;
import com.zalrorel.winkchat.model.beans.User;
import com.zalrorel.winkchat.model.beans.notification.ApplyNotificationBean;
import com.zalrorel.winkchat.utils.AppManager;
import com.zalrorel.winkchat.utils.YxUtil;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 简介: 弹幕
 */
public class IBarrageWidget extends FrameLayout {


    private static final String TAG = IBarrageWidget.class.getSimpleName();
    /**
     * Time in milliseconds for one view to cross the widget.
     */
    private static final long DEFAULT_ANIM_DURATION = 8000;
    /**
     * Delay in milliseconds between two polls of the queue.
     */
    private static final long DEFAULT_QUERY_DURATION = 3000;

    /**
     * Views waiting to be shown. Each carries its hash as its content description, and the handler
     * takes at most one per poll.
     */
    private LinkedList<View> linkedList = new LinkedList<View>();
    private HashMap<String, String> barrageHashMap = new HashMap<>();
    private View currentShowView;
    private boolean isQuerying;
    /**
     * Pixel sizes read from dimension resources; dp10 is half of dp20, and dp70 is both the row
     * height and the barrage height.
     */
    private int dp20 = (int) StringExtendFunKt.toDimen(R.dimen.dp20);
    private int dp10 = dp20 / 2;
    private int dp70 = (int) StringExtendFunKt.toDimen(R.dimen.dp70);
    private int mHeight;
    private int mWidth;
    private Set<Integer> existMarginValues = new HashSet<>();
    /**
     * Static, so it is shared by every instance. It is held weakly, so the listener can still be
     * garbage collected.
     */
    private static WeakReference<barrageOnclickListener> mBarrageOnclickListener;

    public IBarrageWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        try {
            // Width is the current activity's screen width less dp20, and the height is one row.
            // If no activity is at hand, both stay 0 and startPlay measures them after layout.
            mWidth = AppManager.getAppManager().currentActivity().getWindowManager().getDefaultDisplay().getWidth() - dp20;
            mHeight = dp70;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public void add(List<ApplyNotificationBean> giftPlayInfos) {

        for (int i = 0; i < giftPlayInfos.size(); i++) {
            addDanmuToQueue(giftPlayInfos.get(i));
        }

    }

    public void add(ApplyNotificationBean bean) {
        // Once three or more views are waiting, new beans are dropped. Beans passed through
        // add(List) skip both this cap and the YxUtil registration.
        if (linkedList.size() >= 3) {
            return;
        }
        YxUtil.getInstance().addBarrage(bean);
        addDanmuToQueue(bean);
    }

    public void addbarrage(OfferResult result) {
        if(result==null) return;
        if(result.getResult().size()==0) return;
        List<User> list=result.getResult();
        for(int j=0;j<list.size();j++){
            ApplyNotificationBean bean=new ApplyNotificationBean();
            bean.setUser(list.get(j));
            add(bean);
        }


    }

    /**
     * Replaces the stored hash only for the first entry whose key equals the bean user's id; it
     * adds nothing if no key matches.
     */
    public void updateBarrageHash(ApplyNotificationBean result) {
        if (result != null) {
            Iterator iter = barrageHashMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                System.out.println("key= " + key + " and value= "
                        + val);

                if (((String) key).equals(result.getUser().getId())) {
                    entry.setValue(result.getHash());
                    break;
                }
            }
        }
    }

    private void addIdHash(ApplyNotificationBean result) {
        if (result != null && barrageHashMap != null) {
            barrageHashMap.put(result.getUser().getId(), result.getHash());
        }
    }

    public void addQueue(ApplyNotificationBean result) {
        addDanmuToQueue(result);
    }

    /**
     * The id is unregistered first, so any queued view with that hash is dropped when it is
     * polled. If YxUtil then has nothing left, every view is removed; otherwise only the view on
     * screen is removed.
     */
    public void delete(String id) {
        YxUtil.getInstance().removeBarrage(id);
        List<ApplyNotificationBean> showList = YxUtil.getInstance().getApplyNotificationBeanList();

        if (showList != null && showList.size() == 0) {  //把所有的弹幕都close掉
            removeAllViews();
        } else {    // 默认只移除显示的view
            hideCurrentViewShow();
        }

    }

    public IBarrageWidget(Context context) {
        this(context, null);
    }

    public IBarrageWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each message takes one view from the head of the queue. A view that fails the checks is
     * discarded, not put back.
     */
    private Handler mQueryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            view = linkedList.poll();
            if (view != null) {
                String hash = (String) view.getContentDescription();
                // A hash removed from YxUtil since the view was queued, or already on screen,
                // keeps the view from being shown.
                if (hash != null && YxUtil.getInstance().isHaveBarrage(hash) && !isHaveBarrage(view)) {
                    showDanmu(view);
                }
            }
            // Reschedules itself every time, so polling runs until message 0 is removed by
            // pauseHandler or clearAllBarrage.
            sendEmptyMessageDelayed(0, DEFAULT_QUERY_DURATION);
        }
    };
    private boolean TopDirectionFixed;
    private View view;

    public void pauseHandler() {
        if (mQueryHandler != null) {
            mQueryHandler.removeMessages(0);
        }
    }

    public void resumeHandler() {
        if (mQueryHandler != null) {
            mQueryHandler.sendEmptyMessageDelayed(0, DEFAULT_QUERY_DURATION);
        }
    }

    /**
     * Matches by substring: true when the view's hash contains the hash of any current child.
     */
    private boolean isHaveBarrage(View view) {
        if (view != null) {
            String nowHash = (String) view.getContentDescription();
            for (int i = 0; i < getChildCount(); i++) {
                String barrageHash = (String) getChildAt(i).getContentDescription();
                if (barrageHash != null && barrageHash != null && nowHash.contains(barrageHash)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setmBarrageOnclickListener(barrageOnclickListener mListener) {
        mBarrageOnclickListener = new WeakReference<>(mListener);
    }

    /**
     * isQuerying lets only one polling loop start. When a size is still 0, it waits for the first
     * layout and takes the widget's size less padding.
     */
    public void startPlay(boolean TopDirectionFixed) {
        this.TopDirectionFixed = TopDirectionFixed;
        if (mWidth == 0 || mHeight == 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once, so the sizes are measured and polling starts only on the
                    // first layout pass.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    if (mWidth == 0) {
                        mWidth = getWidth() - getPaddingStart() - getPaddingEnd();
                    }
                    if (mHeight == 0) {
                        mHeight = getHeight() - getPaddingTop() - getPaddingBottom();
                    }
                    if (isQuerying) {
                        return;
                    }
                    isQuerying = true;
                    mQueryHandler.sendEmptyMessage(0);
                }
            });
        } else {
            if (isQuerying) {
                return;
            }
            isQuerying = true;
            mQueryHandler.sendEmptyMessage(0);
        }
    }


    private void addDanmuToQueue(ApplyNotificationBean result) {
    }

    /**
     * Needs mWidth set beforehand, since the view's width, its start position and its travel are
     * all based on it.
     */
    private void showDanmu(final View view) {
        if (view == null) {
            return;
        }
        currentShowView = view;
        isQuerying = true;
        Log.d(TAG, "mWidth:" + mWidth + " mHeight:" + mHeight);

        final LayoutParams lp = new LayoutParams(mWidth, dp70);
        // Starts just past the right edge, which matches the animation's first value, mWidth +
        // dp10.
        lp.leftMargin = mWidth + dp10;
        lp.topMargin = getRandomTopMargin(view);
        view.setLayoutParams(lp);
        // The chosen row's margin is kept as the tag, so the end listener can remove that same
        // value from existMarginValues.
        view.setTag(lp.topMargin);
        // leftMargin runs from mWidth + dp10 down to -mWidth + dp10. With mWidth 1060 and dp10 10,
        // it goes from 1070 to -1050, taking the 1060-wide view fully off the left edge.
        ValueAnimator animator = ValueAnimator.ofInt(mWidth, -mWidth);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.leftMargin = (int) animation.getAnimatedValue() + dp10;
                view.setLayoutParams(lp);

            }
        });
        addView(view);
        animator.setDuration(DEFAULT_ANIM_DURATION);
        animator.setInterpolator(new MyBarrageInterpolator());
        animator.start();
        // Added after start() but still called, because the animation only ends eight seconds
        // later.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentShowView = null;
                view.clearAnimation();
                existMarginValues.remove(view.getTag());
                removeView(view);
                // Unregistering the hash means a later queued copy of this barrage will not pass
                // the handler's check.
                YxUtil.getInstance().removeBarrage((String) view.getContentDescription());
                animation.cancel();
            }
        });
    }

    /**
     * 移除当前显示的view
     */
    private void hideCurrentViewShow() {

        // Only the view itself is removed; its animator keeps running until it ends.
        if (currentShowView != null && currentShowView.isShown()) {

            removeView(currentShowView);
        }


    }

    /**
     * Empties the YxUtil registry, stops polling, removes the views and empties the queue. It
     * resets isQuerying so that startPlay can begin a new loop.
     */
    public void clearAllBarrage() {
        YxUtil.getInstance().clearBarrageList();
        if (mQueryHandler != null) {
            mQueryHandler.removeMessages(0);
        }
        removeAllViews();
        isQuerying = false;
        if (linkedList != null) {
            linkedList.clear();
        }
    }

    public interface barrageOnclickListener {
        void onClick(String hash);
    }

    /**
     * Picks a top margin from the rows the children already use, with one row being dp70 + dp10.
     * With dp70 = 70 and dp10 = 10, the rows are 0, 80 and 160, and 240 is used once three
     * children are present.
     */
    private int getRandomTopMargin(View view) {
         /* 动态控制 三条弹幕2条以后的位置 */

        switch (getChildCount()) {
            case 0:
                return 0;
            case 1:
                LayoutParams lp = (LayoutParams) getChildAt(0).getLayoutParams();
                // One child in row 0 sends the new view to row 80; a child in any other row sends
                // it to row 0.
                if (lp.topMargin == 0) {
                    return dp70 * 1 + dp10 * 1;
                }
                return 0;
            case 2:
                LayoutParams lp1 = (LayoutParams) getChildAt(0).getLayoutParams();
                LayoutParams lp2 = (LayoutParams) getChildAt(1).getLayoutParams();
                // Rows 0 and 80 (sum 80) give 160, and rows 80 and 160 (sum 240) give 0. Any other
                // pair, such as 0 and 160 (sum 160), gives 80.
                if ((lp1.topMargin + lp2.topMargin) == dp70 * 1 + 1 * dp10) {
                    return dp70 * 2 + dp10 * 2;
                } else if ((lp1.topMargin + lp2.topMargin) == dp70 * 3 + 3 * dp10) {
                    return 0;
                }else {
                    return dp70 * 1 + dp10 * 1;
                }
            default:
                // Three or more children give a fourth position of 240, below the three rows.
                return dp70 * 3 + dp10 * 3;
        }

    }
}
