/*
 * Enumerates three publish origins: home, myInfo and myDynamic.
 */
package com.zalrorel.winkchat.view.dynamic.activity;

public enum PublishIn {
  home,
  myInfo,
  myDynamic
}
