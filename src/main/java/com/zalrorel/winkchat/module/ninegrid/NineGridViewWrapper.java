/*
 * An ImageView that draws the normal image and then, for private photos, one of three overlays
 * chosen in onDraw from the ImageInfo given through setInfo: a caption band when the logged-in
 * user owns the photo, a centred placeholder icon with the caption while it is locked, or a corner
 * badge once unlocked. When the context implements INetObserver, the constructor subscribes to
 * String events on RxBus2 and hands the subscription to that observer. A matching refresh event
 * clears the locked flag and redraws, switching the overlay from the placeholder to the badge.
 */
package com.zalrorel.winkchat.module.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.manager.UserManager;
import com.zalrorel.winkchat.model.http.INetObserver;
import com.zalrorel.winkchat.utils.extend.AnyExtendFunKt;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public class NineGridViewWrapper extends ImageView
{
    private TextPaint textPaint;
    public ImageInfo imageInfo;
    private int maskColor = 0x88000000;//遮罩颜色
    /**
     * Given in sp here and converted to pixels in the constructor.
     */
    private float textSize = 14;
    private int textColor = 0xffeeeeee;
    private String msg = "";

    public NineGridViewWrapper(Context context)
    {
        this(context, null);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public NineGridViewWrapper(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // The same caption is shown by both the owner band and the locked overlay.
        msg = context.getString(R.string.Private_Photo);

        // For example, with a scaled density of 2.0, the default 14sp becomes 28px.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getContext().getResources().getDisplayMetrics());

        textPaint = new TextPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setAntiAlias(true);//抗锯齿
        textPaint.setTextSize(textSize);//字体大小
        textPaint.setColor(textColor);

        // Only INetObserver contexts get this subscription, so views in other contexts are never
        // unlocked by bus events.
        if (context != null && context instanceof INetObserver)
        {
            INetObserver observable = (INetObserver) context;
            Disposable disposable = RxBus2.getInstance()
                    .toObservable(String.class)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(refreshSignal -> {
                        // Only the string for this image matches, e.g. "refresh-42" for mid 42,
                        // and other strings on the bus are ignored.
                        if (("refresh-" + imageInfo.mid).equals(refreshSignal))
                        {
                            reDraw();
                        }
                    }, throwable -> {
                        CrashReport.postCatchedException(throwable);
                    });
            // The observer owns the disposable and so controls when the subscription ends.
            observable.add(disposable);
        }
    }

    private void reDraw()
    {
        // With locked cleared, the next onDraw takes the drawBitmap branch instead of
        // drawBlueIcon.
        imageInfo.locked = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        try
        {
            super.onDraw(canvas);
            // Non-private images get only the base image from super.onDraw.
            if (imageInfo.isPrivate)
            {
                // The owner is found by comparing the image uid with the logged-in user id, and
                // the owner sees the caption band, never the lock.
                String iuid = UserManager.getInstance().getLoginState() == UserManager.LoginState.LOGINED
                        ? UserManager.getInstance().getUserId() : "";
                if (imageInfo.uid.equals(iuid))
                {
                    drawMyPrivate(canvas);
                    return;
                }

                if (imageInfo.locked)
                {
                    drawBlueIcon(canvas);
                    return;
                }

                drawBitmap(canvas);
                return;
            }
        } catch (Throwable e)
        {
            // Any throwable during drawing is reported through upload rather than propagated out
            // of the draw pass.
            AnyExtendFunKt.upload(e);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        super.setImageBitmap(bm);
    }

    private void drawMyPrivate(Canvas canvas)
    {
        int pading = 10;
        int height = getHeight() - pading;
        Paint paint = new Paint();
        paint.setColor(maskColor);
        paint.setStyle(Paint.Style.FILL);

        // For a view 200px high, height is 190, so the band spans y 158 to 200 and the caption
        // baseline sits at 190.
        Rect rect = new Rect(0, height - 32, getWidth(), getHeight());

        canvas.drawRect(rect, paint);

        canvas.drawText(msg, getWidth() / 2, height, textPaint);
    }

    private void drawBitmap(Canvas canvas)
    {
        int pading = 10;
        Paint paint = new Paint();
        Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_yjs3);
        // The badge is drawn at (10, 10), in the top-left corner over the photo.
        canvas.drawBitmap(bitMap, pading, pading, paint);
    }

    private void drawBlueIcon(Canvas canvas)
    {
        Paint paint = new Paint();
        Bitmap bitMap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_img);
        // In a 300x300 view the icon's top-left corner lands at (130, 110), a little above centre.
        canvas.drawBitmap(bitMap, getWidth() / 2 - 20, getHeight() / 2 - 40, paint);

        // Subtracting half of ascent plus descent centres the text vertically, and the extra 35px
        // then moves it below the icon.
        float baseline = getHeight() / 2 - (textPaint.ascent() + textPaint.descent()) / 2;
        canvas.drawText(msg, getWidth() / 2, baseline + 35, textPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                getDrawable();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getDrawable();
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clearing the drawable on detach drops the view's reference to the image.
        setImageDrawable(null);
    }

    public int getMaskColor()
    {
        return maskColor;
    }

    public void setMaskColor(int maskColor)
    {
        this.maskColor = maskColor;
        invalidate();
    }

    public float getTextSize()
    {
        return textSize;
    }

    /**
     * Unlike the constructor, this value is applied as pixels with no sp conversion.
     */
    public void setTextSize(float textSize)
    {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public int getTextColor()
    {
        return textColor;
    }

    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        textPaint.setColor(textColor);
        invalidate();
    }

    /**
     * No invalidate happens here, so the new info is only used on the next draw.
     */
    public void setInfo(ImageInfo info)
    {
        imageInfo = null;
        imageInfo = info;
    }
}
