/*
 * Callbacks that FloatingMagnetView fires on a short tap, either on its close icon or anywhere
 * else on the card.
 */
package com.zalrorel.winkchat.view.floatingview;

public interface ViewListener {

     void onClickAvatar();

     void onClickClose();
}
