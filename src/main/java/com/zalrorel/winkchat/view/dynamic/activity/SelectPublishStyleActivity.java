/*
 * Acts as a pass-through screen. On creation it merges the status bar, runs the base activity
 * setup, starts WriteDynamicActivity and finishes itself, so no style-choosing view is shown. The
 * nested Builder makes the launch intent and packs a default style value into it under
 * def_style_key.
 */
package com.zalrorel.winkchat.view.dynamic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalrorel.winkchat.utils.StatusBarUtil;
import com.zalrorel.winkchat.view.BaseActivity;

public class SelectPublishStyleActivity extends BaseActivity {

  private final static String def_style_key = "def_style_key";

  private View back;

  private ConstraintLayout root;
  private int containerId;
  private static Bitmap bgBitmap;

  /**
   * Produces the intent that opens this screen; defStyle is 1 unless setDefStyle is called before
   * build.
   */
  public static class Builder{
    private Activity activity;
    private int defStyle = 1;
    public Builder(Activity act){
      this.activity = act;
    }
    public Builder setDefStyle(int style){
      this.defStyle = style;
      return this;
    }
    public Intent build() {
      Intent intent = new Intent(activity, SelectPublishStyleActivity.class);
      intent.putExtra(def_style_key,defStyle);
      return intent;
    }
  }

  // Goes straight on to the write screen and closes itself
  @Override
  protected void monCreate(Bundle savedInstanceState) {
    StatusBarUtil.mergeStatus(this,true);
    super.monCreate(savedInstanceState);
    Intent intent = new Intent(this,WriteDynamicActivity.class);
    startActivity(intent);
    finish();
  }

  @Override
  protected int getLayoutId() {
    // Returns 0 as the layout id.
    return 0;
  }

  @Override
  protected boolean useSetScreenPortrait() {
    return false;
  }

  @Override
  protected boolean isUseDefaultTheme() {
    return false;
  }

}
