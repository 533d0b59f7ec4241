/*
 * Shows one media thumbnail, blurred and covered by a lock overlay while private and locked, and
 * switches to the unlocked look when a matching refresh event arrives on RxBus2. Callers set the
 * type and image path first, because loadImg(String) only stores the path and the image is fetched
 * when isPrivate runs. While locked, a bus subscription waits for "refresh-" plus the media id. It
 * is dropped on each isPrivate call and on detach, and restored on reattach. The context is cast
 * to Activity, so it must be one.
 */
package com.zalrorel.winkchat.view.iwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.utils.blur.BlurTransformation;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class UserPhotoView extends FrameLayout {

    private ImageView iv;
    private Context context;

    private View photo_layout,video_layout;//图片 和视频
    public ImageView play;
    /**
     * 1 shows the photo overlay, 2 the video overlay and play icon.
     */
    private int type;

    private ImageView suo_icon;
    private TextView more;
    private boolean isPrivate;//是否门卫模式

    private long media_id=0;//多媒体id
    private boolean locked=false;//是否上锁
    private Disposable refreshDisposable;
    private String imgPath="";

    public UserPhotoView(Context context) {
        this(context, null);
    }

    public UserPhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.user_photo_item, this, true);

        iv = findViewById(R.id.item_img);
        play = findViewById(R.id.video_play_icon);

        photo_layout=findViewById(R.id.photo_layout);
        video_layout=findViewById(R.id.video_layout);

        more = findViewById(com.cuechat.voice.group.R.id.more);
        suo_icon=findViewById(R.id.suo_icon);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 设置图片地址
     */
    public void loadImg(String img) {
        imgPath=img;
    }

    /**
     * locked 是否加锁
     * visibility 是否私密
     */
    public void isPrivate(boolean visibility,boolean locked,long media_id) {
        this.media_id=media_id;
        this.locked=locked;
        isPrivate=visibility;
        disposeRefresh();
        // When visibility is false no child visibility changes; only the image is reloaded.
        if(visibility){//需要加锁
            if(locked){//锁住图片
                photo_layout.setVisibility(type==1?View.VISIBLE:View.GONE);
                video_layout.setVisibility(type==2?View.VISIBLE:View.GONE);
                subscribeRefresh();
            }else{
                photo_layout.setVisibility(View.GONE);
                video_layout.setVisibility(View.GONE);
                suo_icon.setVisibility(VISIBLE);
                play.setVisibility(type==2?VISIBLE:GONE);
            }
        }
        loadImg();
    }

    private void subscribeRefresh() {
        RxBus2.getInstance().toObservable(String.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                refreshDisposable=d;
            }

            @Override
            public void onNext(String s) {
                // Matches only this view's id, so with media_id 42 the event must be "refresh-42".
                // Re-entering isPrivate as unlocked disposes this subscription and reloads the
                // image without blur.
                if(context!=null &&!((Activity)context).isDestroyed()&&("refresh-"+UserPhotoView.this.media_id).equals(s)){
                    isPrivate(true,false,UserPhotoView.this.media_id);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void disposeRefresh() {
        if(refreshDisposable!=null){
            refreshDisposable.dispose();
            refreshDisposable=null;
        }
    }

    private void loadImg(){
        // Loading is skipped once the host Activity is destroyed.
        if(context!=null&&!((Activity)context).isDestroyed()){
            if(isPrivate&&locked){
                RequestBuilder<Bitmap> load = Glide.with(context)
                        .asBitmap()
                        .load(imgPath)
                        .error(R.drawable.ic_default_color)
                        .diskCacheStrategy(DiskCacheStrategy.ALL);

                // Locked private media goes through BlurTransformation with 50. Both branches use
                // DiskCacheStrategy.ALL and fall back to ic_default_color on error.
                load.apply(RequestOptions.bitmapTransform(new BlurTransformation(context,50)))
                        .into(iv);
            }else{
                RequestBuilder<Bitmap> load = Glide.with(context)
                        .asBitmap()
                        .load(imgPath)
                        .error(R.drawable.ic_default_color);

                load
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(iv);
            }

        }
    }

    /**
     * 还有其它图片
     */
    public void hasMore(int number) {
        // Shows the count with a plus sign, so 3 becomes "+3"; nothing here hides it again.
        more.setVisibility(View.VISIBLE);
        more.setText("+" + number);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching disposed the subscription, so it is recreated if the view is still private and
        // locked.
        if(isPrivate&&locked&&refreshDisposable==null){
            subscribeRefresh();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        disposeRefresh();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Forces the height to equal the offered width, which makes the item square.
        int hSpec = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, hSpec);
    }
}
