/*
 * Stand-in for the Twitter kit's tweet composer (com.twitter.sdk.android), which is not served. show() hands the
 * text and link to the Twitter app through Intent.ACTION_SEND, or to the system chooser when that app is missing.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.net.URL;

public class TweetComposer {

    public static class Builder {
        private final Context context;
        private String text;
        private URL url;

        public Builder(Context context) {
            if (context == null) throw new IllegalArgumentException("Context must not be null.");
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        public void show() {
            StringBuilder content = new StringBuilder();
            if (!TextUtils.isEmpty(text)) content.append(text);
            if (url != null) {
                if (content.length() > 0) content.append(' ');
                content.append(url);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, content.toString());
            intent.setPackage("com.twitter.android");
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
                intent = Intent.createChooser(intent, null);
            }
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
