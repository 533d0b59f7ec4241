package com.zalrorel.winkchat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.zalrorel.winkchat.view.BaseActivity;
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity;

import java.util.Stack;

/**
 * Keeps the stack of open activities: BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, so the last element is the activity on top.
 */
public class AppManager {

    /**
     * A start of the same intent again within this many milliseconds is taken as a repeated tap
     * and dropped.
     */
    private static final long REPEAT_START_INTERVAL = 500;

    private static final AppManager instance = new AppManager();

    private final ActivityStack activityStack = new ActivityStack();

    private int lastStartHash;
    private long lastStartTime;
    private Intent lastStartIntent;

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public ActivityStack getActivityStack() {
        return activityStack;
    }

    public void addActivity(BaseActivity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activityStack.remove(activity);
    }

    /**
     * The activity on top, or null when none is open.
     */
    public BaseActivity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * The topmost open activity of the given class, or null.
     */
    public Activity findActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            BaseActivity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T getActivity(Class<T> cls) {
        return (T) findActivity(cls);
    }

    public AudioRoomActivity findAudioRoomActivity() {
        return (AudioRoomActivity) findActivity(AudioRoomActivity.class);
    }

    /**
     * How many open activities are of the given class.
     */
    public int findActivityByNumber(Class<?> cls) {
        int number = 0;
        for (BaseActivity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                number++;
            }
        }
        return number;
    }

    /**
     * Finishes every open activity of the given class.
     */
    public void finishActivity(Class<?> cls) {
        for (BaseActivity activity : activityStack.clone()) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (BaseActivity activity : activityStack.clone()) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    /**
     * Compares the intent's hash (target and extras) with the last one started: the same intent
     * again within REPEAT_START_INTERVAL is dropped. Returns true when the intent was dropped, so
     * the caller does not start it. The start that Activity.startActivity(intent) passes on to
     * startActivity(intent, options) is the same intent object, so it goes through.
     */
    public synchronized boolean startActivityOfHash(Intent intent) {
        if (intent == null || intent == lastStartIntent) {
            return false;
        }
        lastStartIntent = intent;
        int hash = intentHash(intent);
        long now = SystemClock.elapsedRealtime();
        if (hash == lastStartHash && now - lastStartTime < REPEAT_START_INTERVAL) {
            return true;
        }
        lastStartHash = hash;
        lastStartTime = now;
        return false;
    }

    private static int intentHash(Intent intent) {
        int hash = String.valueOf(intent.getComponent()).hashCode();
        hash = 31 * hash + String.valueOf(intent.getAction()).hashCode();
        hash = 31 * hash + String.valueOf(intent.getData()).hashCode();
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                hash = 31 * hash + (key + "=" + intent.getExtras().get(key)).hashCode();
            }
        }
        return hash;
    }

    /**
     * The stack whose clone is again a stack of activities, so a copy can be walked while the
     * original changes.
     */
    public static class ActivityStack extends Stack<BaseActivity> {
        @Override
        public synchronized ActivityStack clone() {
            return (ActivityStack) super.clone();
        }
    }
}
