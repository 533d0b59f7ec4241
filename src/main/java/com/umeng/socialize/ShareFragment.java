/*
 * Runs a one-off share through a headless fragment: startShare stores the caller's listener in a
 * static field and adds the fragment with the ShareAction in its arguments, and onCreate picks a
 * handler by channel. Each handler reports onStart, then hands off to the Facebook share dialog,
 * the tweet composer or an ACTION_SEND intent, and reports the outcome through this fragment's own
 * listener methods. These forward to the stored listener and then finish, which clears references
 * and removes the fragment. Facebook results return through onActivityResult into the callback
 * manager.
 */
package com.umeng.socialize;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.net.MalformedURLException;
import java.net.URL;

public class ShareFragment extends Fragment implements UMShareListener {

    private static final String tag = "ShareFragment";
    /**
     * Shared by every instance: startShare sets it and release nulls it, so once a share has
     * finished, later callbacks reach no one.
     */
    private static UMShareListener shareListener;
    private ShareAction shareAction;
    private CallbackManagerImpl callbackManager;
    private ShareDialog shareDialog;

    static void startShare(FragmentActivity activity, ShareAction shareAction) {
        ShareFragment.shareListener = shareAction.getShareListener();
        Bundle bundle = new Bundle();
        bundle.putParcelable("shareAction", shareAction);
        ShareFragment shareFragment = new ShareFragment();
        shareFragment.setArguments(bundle);
        // The fragment is added without a container or view, so it serves only as a lifecycle and
        // activity-result host; commitAllowingStateLoss does not throw if the activity's state is
        // already saved.
        activity.getSupportFragmentManager().beginTransaction().add(shareFragment, tag).commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments, or a channel with no case below, end the fragment without any
        // listener callback.
        if (bundle == null) {
            finish();
            return;
        }
        shareAction = bundle.getParcelable("shareAction");
        switch (shareAction.getChannel()) {
            case FACEBOOK:
                facebookShare();
                break;
            case TWITTER:
                twitterShare();
                break;
            case WHATSAPP:
                whatsappShare();
                break;
            case LINE:
                lineShare();
                break;
            case SYSTEM:
                systemShare();
                break;
            default:
                finish();
        }
    }

    private void systemShare() {
        // Success is reported as soon as startActivity returns; if it throws, for example
        // ActivityNotFoundException when nothing can handle the intent, onError gets that
        // exception instead.
        onStart(shareAction.getChannel());
        Exception exception = null;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, getShareContent());
            intent.setType("text/plain");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            exception = e;
        }
        if (exception == null) {
            onResult(shareAction.getChannel());
        } else {
            onError(shareAction.getChannel(), exception);
        }
    }

    private String getShareContent() {
        StringBuilder builder = new StringBuilder();
        // Joins the non-empty parts with two spaces: title "T", an empty description and url "u"
        // give "T  u"; a title alone gives "T  " with its trailing separator.
        if (!TextUtils.isEmpty(shareAction.getMedia().getTitle())) {
            builder.append(shareAction.getMedia().getTitle());
            builder.append("  ");
        }
        if (!TextUtils.isEmpty(shareAction.getMedia().getDescription())) {
            builder.append(shareAction.getMedia().getDescription());
            builder.append("  ");
        }
        if (!TextUtils.isEmpty(shareAction.getMedia().getUrl())) {
            builder.append(shareAction.getMedia().getUrl());
        }
        return builder.toString();
    }

    private void lineShare() {
        onStart(shareAction.getChannel());
        Exception exception = null;
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Same intent as systemShare but limited to one app's package, so startActivity throws
            // when that app is not installed.
            shareIntent.setPackage("jp.naver.line.android");
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (Exception e) {
            exception = e;
        }
        if (exception == null) {
            onResult(shareAction.getChannel());
        } else {
            onError(shareAction.getChannel(), exception);
        }
    }

    private void whatsappShare() {
        onStart(shareAction.getChannel());
        Exception exception = null;
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // Targets a different app's package; otherwise identical to lineShare.
            shareIntent.setPackage("com.whatsapp");
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, getShareContent());
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (Exception e) {
            exception = e;
        }
        if (exception == null) {
            onResult(shareAction.getChannel());
        } else {
            onError(shareAction.getChannel(), exception);
        }
    }

    private void twitterShare() {
        onStart(shareAction.getChannel());
        TweetComposer.Builder builder = new TweetComposer.Builder(getContext());
        try {
            // A malformed URL makes new URL throw MalformedURLException, which ends the share with
            // onError before the composer opens.
            builder.url(new URL(shareAction.getMedia().getUrl()));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            onError(shareAction.getChannel(), e);
            return;
        }
        if (!TextUtils.isEmpty(shareAction.getMedia().getDescription())) {
            builder.text(shareAction.getMedia().getDescription());
        }
        // The listener gets onResult as soon as the composer has been shown.
        builder.show();
        onResult(shareAction.getChannel());
    }

    private void facebookShare() {
        onStart(shareAction.getChannel());
        // Checks that the share dialog can show link content before creating any callback state;
        // if it cannot, the share ends with onError.
        if (!ShareDialog.canShow(ShareLinkContent.class)) {
            onError(shareAction.getChannel(), new Exception("facebook 客户端不支持分享链接"));
            return;
        }
        callbackManager = new CallbackManagerImpl();
        // Built on this fragment so its result comes back to onActivityResult here, which passes
        // it to callbackManager and so to the callback below.
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                onResult(shareAction.getChannel());
            }

            @Override
            public void onCancel() {
                ShareFragment.this.onCancel(shareAction.getChannel());
            }

            @Override
            public void onError(FacebookException e) {
                ShareFragment.this.onError(shareAction.getChannel(), e);
            }
        });
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareAction.getMedia().getUrl()))
                .build();
        shareDialog.show(content);
    }

    @Override
    public void onDestroy() {
        Log.e(tag, "onDestroy");
        release();
        super.onDestroy();
    }

    private void finish() {
        // release runs before removal and onDestroy runs it again; with the static listener
        // cleared first, any callback arriving after this point is dropped.
        release();
        getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private void release() {
        shareListener = null;
        callbackManager = null;
        shareDialog = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // callbackManager is set only on the Facebook path, so other channels ignore activity
        // results.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResult(SHARE_MEDIA channel) {
        // Each terminal callback forwards to the stored listener when one is present and then
        // finishes, so onResult, onCancel and onError each end the fragment; onStart alone does
        // not.
        if (shareListener != null) {
            shareListener.onResult(channel);
        }
        finish();
    }

    @Override
    public void onCancel(SHARE_MEDIA channel) {
        if (shareListener != null) {
            shareListener.onCancel(channel);
        }
        finish();
    }

    @Override
    public void onError(SHARE_MEDIA channel, Throwable throwable) {
        if (shareListener != null) {
            shareListener.onError(channel, throwable);
        }
        finish();
    }

    @Override
    public void onStart(SHARE_MEDIA channel) {
        if (shareListener != null) {
            shareListener.onStart(channel);
        }
    }
}
