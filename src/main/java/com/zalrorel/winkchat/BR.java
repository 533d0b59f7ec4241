/*
 * Gives each binding variable name a fixed integer id from 0 to 7; DataBinderMapperImpl maps these
 * ids back to the same names.
 */
package com.zalrorel.winkchat;

public class BR {
  public static final int _all = 0;

  public static final int actionClickListener = 1;

  public static final int clickListener = 2;

  public static final int friend = 3;

  public static final int itemClick = 4;

  public static final int presenter = 5;

  public static final int viewModel = 6;

  public static final int viewModule = 7;
}
