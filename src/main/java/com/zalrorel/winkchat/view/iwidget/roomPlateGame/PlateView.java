/*
 * Draws a circular plate split into equal coloured sectors, one per participant, with each avatar
 * centred on its sector's bisector, and spins the view so a chosen sector stops at the top.
 * Measuring creates drawRect and radius, and drawing does nothing until that has happened. The
 * mutators check that they run on the main thread and throw otherwise, and add and remove are
 * ignored while the spin animator runs. When a spin ends, the rotation is set back to 0 and the
 * optional RotateEndCallback is notified.
 */
package com.zalrorel.winkchat.view.iwidget.roomPlateGame;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.view.iwidget.BaseView;

import java.util.ArrayList;
import java.util.List;

public class PlateView extends BaseView {
    private int bgColor;
    private int avatarSize;
    private float avatarPercent;
    private Paint colorPaint;
    /**
     * Live participant list; the sector order in this list is the order used by drawing and by
     * startRotate positions.
     */
    private List<UserItem> userItems = new ArrayList<>(20);
    private Drawable ovalShape;
    /**
     * Upper bound enforced only by addUserItem; replaceData can install a longer list.
     */
    private int maxUserSize=5;
    private RectF drawRect;
    private float radius;
    private ObjectAnimator rotateAnim;
    private RotateEndCallback rotateEndCallback;

    public PlateView(Context context) {
        this(context,null);
    }

    public PlateView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PlateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the PlateView attributes by index: 0 oval overlay, 1 avatar size (default 50 px),
        // 2 avatar distance as a fraction of the radius (default 0.7), 3 empty-plate colour.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlateView);
        bgColor=a.getColor(3,-1);
        avatarSize=a.getDimensionPixelSize(1,50);
        ovalShape= a.getDrawable(0);
        ovalShape.setBounds(0,0,avatarSize,avatarSize);
        avatarPercent= a.getFloat(2,0.7f);
        a.recycle();
        init();
    }
    private void init() {
        colorPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * 最多放置用户个数
     * @param maxUserSize 用户个数
     */
    public void setMaxUserSize(int maxUserSize) {
        this.maxUserSize = maxUserSize;
    }

    public void setRotateEndCallback(RotateEndCallback rotateEndCallback) {
        this.rotateEndCallback = rotateEndCallback;
    }

    @Override
    protected void monMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.monMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        // Always square, using the smaller of the two spec sizes regardless of their mode; radius
        // is half that side.
        int size=Math.min(widthSize,heightSize);
        drawRect=new RectF(0,0,size,size);
        radius=drawRect.width()/2;
        setMeasuredDimension(size, size);
    }

    @Override
    protected void monDraw(Canvas canvas) {
        super.monDraw(canvas);
        if(drawRect==null){
            return;
        }
        canvas.translate(0,0);
        if(userItems.isEmpty()){
            colorPaint.setColor(bgColor);
            canvas.drawCircle(drawRect.width()/2,drawRect.width()/2,radius,colorPaint);
        } else {
            // Sectors start at -90 degrees, which is 12 o'clock, and run clockwise, so sector 0
            // begins at the top.
            float degree=360F/userItems.size();
            for (int i = 0; i < userItems.size(); i++) {
                UserItem item=userItems.get(i);
                colorPaint.setColor(item.getBgColor());
                canvas.drawArc(drawRect,i *degree-90,degree,true,colorPaint);
            }
            // Moving the origin to the plate centre lets avatar offsets be computed as plain polar
            // coordinates.
            canvas.translate(radius,radius);
            for (int i = 0; i < userItems.size(); i++) {
                // Example: with 5 users, radius 100 and percent 0.7, degree is 72 and user 0 sits
                // at angle -54, giving dx about 41.1 and dy about -56.6.
                float dx= (float) (avatarPercent*(radius)*Math.cos((i*degree+degree/2-90)*Math.PI/180));
                float dy= (float) (avatarPercent*(radius)*Math.sin((i*degree+degree/2-90)*Math.PI/180));
                Rect rect=new Rect((int) (dx-avatarSize/2),(int) (dy-avatarSize/2),(int) (dx-avatarSize/2)+avatarSize,(int) (dy-avatarSize/2)+avatarSize);
                Drawable drawable=userItems.get(i).getAvatar();
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
            canvas.translate(0,0);
        }
    }
    private void checkThread() throws Exception {
        // Compares the calling thread with the thread of the main Looper.
        if(Thread.currentThread()!= Looper.getMainLooper().getThread()){
            throw new Exception("请在主线程调用");
        }
    }

    /**
     * 返回当前所有参与者
     * @return 参与者集合
     */
    public List<UserItem> getUserItems() {
        // Returns the live list, not a copy, so changes to it are drawn on the next invalidate.
        return userItems;
    }

    /**
     * 更新当前游戏玩家
     */
    public void replaceData(List<UserItem> newData) throws Exception {
        checkThread();
        if(newData==null){
            return;
        }
        // Keeps the caller's list by reference; unlike addUserItem it adds no oval overlay and
        // ignores maxUserSize and a running spin.
        userItems =newData;
        invalidate();
    }

    /**
     * 添加游戏玩家
     * @param userItem 游戏玩家
     */
    public void addUserItem(UserItem userItem) throws Exception {
        checkThread();
        // A full plate or a running spin drops the item silently, with no error.
        if(userItems.size()<maxUserSize){
            if(rotateAnim==null||!rotateAnim.isRunning()){
                // Stacks a fresh copy of the oval drawable over the avatar; a new drawable from
                // the constant state keeps bounds set in monDraw from being shared with other
                // avatars or with ovalShape.
                Drawable avatar=new LayerDrawable(new Drawable[]{userItem.getAvatar(),ovalShape.getConstantState().newDrawable()});
                userItem.setAvatar(avatar);
                userItems.add(userItem);
                invalidate();
            }
        }
    }

    /**
     * 删除游戏玩家
     * @param userItem 游戏玩家
     */
    public void removeUserItem(UserItem userItem) throws Exception {
        checkThread();
        if(userItems.isEmpty()){
            return;
        }
        if(rotateAnim==null||!rotateAnim.isRunning()){
            // Matches with the item's equals method; an item not in the list leaves it unchanged.
            userItems.remove(userItem);
            invalidate();
        }

    }

    /**
     * 替换当前设置的头像为用户设置的本地头像
     * @param userId 用户id
     * @param  bitmap bitmap
     */
    public void setUserAvatar(String userId,Bitmap bitmap) throws Exception {
        checkThread();
        for (UserItem userItem : userItems) {
            // Only the first item with this id is updated.
            if (userItem.getUserId().equals(userId)) {
                Drawable avatar=new LayerDrawable(new Drawable[]{new BitmapDrawable(getResources(),bitmap),ovalShape.getConstantState().newDrawable()});
                userItem.setAvatar(avatar);
                invalidate();
                break;
            }
        }
    }

    /**
     * 查询某个头像下标索引位置,如果未找到,返回-1
     * @param userId 用户id
     */
    public int getUserPosition(String userId){
        int index = -1;
        for (int i = 0; i < userItems.size(); i++) {
            if (userItems.get(i).getUserId().equals(userId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 转动圆盘，停止时指定下标的头像位于正上方
     * @param position 要显示的头像下标
     */
    public void startRotate(int position){
        startRotate(position,2000);
    }
    /**
     * 转动圆盘，停止时指定下标的头像位于正上方
     * @param position 要显示的头像下标
     * @param duration 转动动画时间
     */
    public void startRotate(int position,int duration){
        startRotate(position,duration,3);
    }
    /**
     * 转动圆盘，停止时指定下标的头像位于正上方
     * @param position 要显示的头像下标
     * @param duration 转动动画时间
     * @param turn 转动的圈数
     */
    public void startRotate(int position,int duration,int turn){
        // Also covers an empty list, since any position is then out of range.
        if(position<0||position>=userItems.size()){
            return;
        }
        if((rotateAnim!=null&&rotateAnim.isRunning())||userItems.isEmpty()){
            return;
        }
        float degree=360F/userItems.size();
        // Example: 4 users, position 1, 3 turns gives degree 90 and move 1080+180+45=1305. Sector
        // 1's centre lies 135 degrees clockwise from the top, and 135+225 is 360, so it ends at
        // the top. In general, centre plus offset always sums to n*degree, which is 360.
        float move=turn*360+(userItems.size()-position-1)*degree+degree/2;
        // Animates the view's own rotation property, so the whole drawn plate spins about the
        // view's pivot.
        rotateAnim = ObjectAnimator.ofFloat(this, "rotation", 0f,move );
        rotateAnim.setDuration(duration);
        rotateAnim.setRepeatCount(0);
        rotateAnim.setInterpolator(new DecelerateInterpolator());
        rotateAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Clears the rotation before notifying, so the callback sees the view at rotation
                // 0.
                setRotation(0);
                if(rotateEndCallback!=null){
                    rotateEndCallback.onRotateEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        rotateAnim.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.e("plateView","onDetachedFromWindow");
        if (rotateAnim!=null){
            // Listeners are removed before end() so ending the animation here does not reset
            // rotation or fire the callback on a detached view.
            rotateAnim.removeAllListeners();
            rotateAnim.end();
        }
        super.onDetachedFromWindow();
    }

    public boolean isRunning(){
        // True only while a spin started by startRotate is still running.
        return rotateAnim!=null&&rotateAnim.isRunning();
    }
    public interface RotateEndCallback{
        void onRotateEnd();
    }
}
