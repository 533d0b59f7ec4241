/*
 * A draggable floating card that shows a chat room's avatar and name. A drag moves it by the
 * finger's raw screen displacement with a vertical clamp, and on release MoveAnimator slides it on
 * the main looper to the nearer left or right edge. Each touch-down stops any slide still running,
 * so the animation does not fight the finger. A release within 150 ms of the down counts as a tap
 * and goes to ViewListener as a close tap or an avatar tap, depending on where it landed. Every
 * position change passes through setX/setY, which also copy the coordinates into FloatingView's
 * static fields.
 */
package com.zalrorel.winkchat.view.floatingview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean;
import com.zalrorel.winkchat.utils.ScreenUtil;

public class FloatingMagnetView extends RelativeLayout {

    /**
     * Gap in pixels (no dp conversion) kept between the snapped card and the left or right screen
     * edge.
     */
    public static final int MARGIN_EDGE = 13;
    /**
     * 触控事件的有效时间 - 150ms
     */
    private static final int TOUCH_TIME_THRESHOLD = 150;

    /**
     * Screen width minus this view's width, which is the largest x that keeps the card fully on
     * screen; updateSize sets it.
     */
    protected int mScreenWidth;
    /**
     * Top clamp for dragging; init sets it to 0 and nothing here changes it, so the card can reach
     * y = 0.
     */
    private int mStatusBarHeight;

    private int mScreenHeight;

    protected MoveAnimator mMoveAnimator;
    /**
     * View position captured on ACTION_DOWN; each move is computed as an offset from it.
     */
    private float mOriginalX;
    private float mOriginalY;

    /**
     * Raw screen position of the finger at ACTION_DOWN, subtracted from later raw positions to get
     * the drag distance.
     */
    private float mOriginalRawX;
    private float mOriginalRawY;

    private ImageView avatar;
    //关闭
    private ImageView close;
    //昵称 
    private TextView nickName;

    private ChatRoomBean data;

    private long mLastTouchDownTime;

    /**
     * Parent height, read on the first move (0 means not yet read) and reused after that.
     */
    private int parentViewHeight;

    //是否是定在左边
    private boolean isNearestLeft = true;

    /**
     * 0 until the first move decides it; 1 or 2 then selects which bottom clamp updateViewPosition
     * applies for the rest of the view's life.
     */
    private int showVirualKey;

    public FloatingMagnetView(Context context) {
        this(context, null);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatingMagnetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
         // Inflating into this view makes the layout's children children of this RelativeLayout,
         // which the findViewById calls below rely on.
         inflate(context,  R.layout.room_floating, this);

        avatar = findViewById(R.id.f_avatar);
        close = findViewById(R.id.f_close);
        nickName = findViewById(R.id.f_nick_name);

        init();
    }

    private void init() {
        mMoveAnimator = new MoveAnimator();
        mStatusBarHeight = 0;

        setClickable(true);
        // getWidth() is still 0 at construction, so mScreenWidth starts as the full screen width;
        // each ACTION_DOWN refreshes it once the card has been laid out.
        updateSize();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (null == event) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                changeOriginalTouchParams(event);
                updateSize();
                // Cancels a snap still in progress so it does not move the card under the finger.
                mMoveAnimator.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition(event);
                break;
            case MotionEvent.ACTION_UP:
                // The snap runs on every release, taps included; the tap test that follows looks
                // only at elapsed time, not at how far the finger moved.
                moveToEdge();
                if (isOnClickEvent()) {
                    dealClickEvent( event.getX(),  event.getY());
                }
                break;
            default:
                break;
        }
        // Returning true for every non-null event keeps this view receiving the MOVE and UP that
        // follow its DOWN.
        return true;
    }

    protected void dealClickEvent(float x,float y)
    {

        // Builds the close icon's bounds from its visible size, shifted to its left/top within its
        // parent, so they can be compared with the tap position from onTouchEvent; any other tap
        // point counts as an avatar tap.
        Rect rect = new Rect();
        close.getLocalVisibleRect(rect);
        rect.offsetTo(close.getLeft(), close.getTop());
        if (rect.contains((int)x, (int)y)) { //判断选中关闭 区域
            if(mViewListener!=null)
            {
                mViewListener.onClickClose();
            }
        }
        else {
            if(mViewListener!=null)
            {
                mViewListener.onClickAvatar();
            }
        }
    }


    protected boolean isOnClickEvent() {
        // For example, an UP 120 ms after the DOWN is a tap, and one 150 ms or more after it is
        // not.
        return System.currentTimeMillis() - mLastTouchDownTime < TOUCH_TIME_THRESHOLD;
    }

    private void updateViewPosition(MotionEvent event) {
        if(parentViewHeight==0){
            this.parentViewHeight =((View)getParent()).getHeight();
        }
        // For example, with the view at x 100 and the finger moved from raw x 400 to 460, x
        // becomes 160; x itself is never clamped.
        setX(mOriginalX + event.getRawX() - mOriginalRawX);
        float y = mOriginalY + event.getRawY() - mOriginalRawY;
        //悬浮窗限制在屏幕内
        //限制上边
        if (y < mStatusBarHeight) {
            y = mStatusBarHeight;
        }
        //限制下边 分两种情况，有虚拟键和没有虚拟键

        if(showVirualKey==0)  showVirualKey = mScreenHeight - parentViewHeight <  ScreenUtil.dip2px(SampleApplicationLike.getApp(),40)?1:2;
        // Example: with screen height 2000, parent height 1950, and 40dp, 65dp and 15dp converting
        // to 120, 195 and 45 px, the gap of 50 is under 120, so mode 1 applies and y is capped at
        // 1950 - 195 = 1755; in mode 2 it would be capped at 2000 - 45 = 1955.
        if(showVirualKey==1){
            if(y>parentViewHeight- ScreenUtil.dip2px(SampleApplicationLike.getApp(),65)){
                y = parentViewHeight- ScreenUtil.dip2px(SampleApplicationLike.getApp(),65);

            }
        }else{
            if(y>mScreenHeight- ScreenUtil.dip2px(SampleApplicationLike.getApp(),15)){
                y = mScreenHeight- ScreenUtil.dip2px(SampleApplicationLike.getApp(),15);
            }
        }

        setY(y);
    }

    @Override
    public void setX(float x) {
        super.setX(x);
        //记录当前X的坐标
        FloatingView.floating_view_x = x;
    }

    @Override
    public void setY(float y) {
        super.setY(y);
        //记录当前Y的坐标
        FloatingView.floating_view_y = y;
    }


    private void changeOriginalTouchParams(MotionEvent event) {
        mOriginalX = getX();
        mOriginalY = getY();
        mOriginalRawX = event.getRawX();
        mOriginalRawY = event.getRawY();
        mLastTouchDownTime = System.currentTimeMillis();
    }


    protected void updateSize() {
        mScreenWidth = ScreenUtil.getScreenWidth(getContext()) - getWidth();
        mScreenHeight = ScreenUtil.getScreenHeight(getContext());
    }

    public void moveToEdge() {
        moveToEdge(isNearestLeft());
    }

    public void moveToEdge(boolean isLeft) {
        // Example: screen 1080 and card width 200 give mScreenWidth 880, so the target x is 13 on
        // the left or 867 on the right; y is kept as it is.
        float moveDistance = isLeft ? MARGIN_EDGE : mScreenWidth - MARGIN_EDGE;

        mMoveAnimator.start(moveDistance, getY());
    }

    protected boolean isNearestLeft() {
        // Compares x with half of mScreenWidth, for example 440 when that width is 880, and stores
        // the result so that onConfigurationChanged can reuse it.
        int middle = mScreenWidth / 2;
        isNearestLeft = getX() < middle;
        return isNearestLeft;
    }

    public void move(float deltaX, float deltaY) {
        setX(getX() + deltaX);
        setY(getY() + deltaY);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateSize();
        // Reuses the side stored by the last isNearestLeft call rather than recomputing it from
        // the current x.
        moveToEdge(isNearestLeft);
    }

    private ViewListener mViewListener;

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    /**
     * 松手之后，开始向边上移动的动画
     */
    protected class MoveAnimator implements Runnable {

        /**
         * Bound to the main looper, so run() moves the view on the UI thread whichever thread
         * calls start.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private float destinationX;
        private float destinationY;
        private long startingTime;

        void start(float x, float y) {
            this.destinationX = x;
            this.destinationY = y;
            startingTime = System.currentTimeMillis();
            handler.post(this);
        }

        @Override
        public void run() {
            // Once the view is detached, the animation ends without reposting.
            if (getRootView() == null || getRootView().getParent() == null) {
                return;
            }
            //按时间进度逐帧向目标位置移动
            float progress = Math.min(1, (System.currentTimeMillis() - startingTime) / 400f);
            // Example: 100 ms in, progress is 0.25, so a card at x 500 heading to 13 moves by
            // -121.75 to 378.25; at progress 1 it lands exactly on the target and posting stops.
            float deltaX = (destinationX - getX()) * progress;
            float deltaY = (destinationY - getY()) * progress;
            move(deltaX, deltaY);
            if (progress < 1) {
                handler.post(this);
            }
        }

        /**
         * Drops any pending run; onTouchEvent calls it on ACTION_DOWN.
         */
        private void stop() {
            handler.removeCallbacks(this);
        }
    }

    /**
     * Keeps the bean, shows its name, and loads the owner's small photo circle-cropped through
     * Glide, using the failure drawable if that load fails.
     */
    public void setData(ChatRoomBean chatRoomBean) {
        data =chatRoomBean;
        nickName.setText(chatRoomBean.name);
        Glide.with(getContext())
                .load(chatRoomBean.user.photo.small_url)
                .error( R.drawable.nim_default_img_failed)
                .circleCrop()
                .into(avatar);
    }
}
