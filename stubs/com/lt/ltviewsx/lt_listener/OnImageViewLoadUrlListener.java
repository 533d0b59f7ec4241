// Stands in for LtViews' OnImageViewLoadUrlListener (com.lt.ltviewsx), written from the app's
// callers: LtScrollImageView hands each page's ImageView and URL to the app, which loads it.
package com.lt.ltviewsx.lt_listener;

import android.widget.ImageView;

public interface OnImageViewLoadUrlListener {
    void onLoad(ImageView imageView, String url);
}
