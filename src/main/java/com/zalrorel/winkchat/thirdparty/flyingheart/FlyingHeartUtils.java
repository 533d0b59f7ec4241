/*
 * Plays a burst of five hearts on a FlyingHeartView by posting addFavor at 0, 150, 300, 450 and
 * 600 ms; a null view does nothing.
 */
package com.zalrorel.winkchat.thirdparty.flyingheart;

public class FlyingHeartUtils {

    /**
     * 播放动画的方法
     */
    public static void playFlying(FlyingHeartView mFlyingHeartView) {
        if (null == mFlyingHeartView)
            return;
        Runnable runnable = () -> {
            // 调用此方法添加一个动画效果
            mFlyingHeartView.addFavor();
        };
        for (int i = 0; i < 5; i++) {
            // 每间隔150毫秒发射一个新的对象
            mFlyingHeartView.postDelayed(runnable, i * 150);
        }
    }
}
