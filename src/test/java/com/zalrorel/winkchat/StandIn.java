package com.zalrorel.winkchat;

import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.manager.KeyStoreManager;
import com.zalrorel.winkchat.model.beans.VerifyCode;
import com.zalrorel.winkchat.model.http.HttpExtendsKt;
import com.zalrorel.winkchat.model.http.retrofit.PostRequest;
import com.zalrorel.winkchat.model.http.retrofit.Sha256;
import com.zalrorel.winkchat.socket.SocketManage;
import com.zalrorel.winkchat.utils.HandlerPool;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.net.URI;
import java.util.concurrent.Callable;

import standin.server.StandInServer;

/**
 * Tests' access to the app: the stand-in server on this machine, reached the way the login page's
 * environment switch does it, and the app's own requests for a user's registration.
 */
public final class StandIn {
    public final StandInServer server;

    private StandIn(StandInServer server) {
        this.server = server;
    }

    private static final char[] KEY_PASSWORD = "stand-in".toCharArray();
    /** The stand-in's TLS key, made once per run: the app's socket trusts the first one it was given. */
    private static KeyStore serverKey;
    private static int httpPort;
    private static StandInServer running;

    /** A key and self-signed certificate for 127.0.0.1, made now with the JDK's keytool. */
    private static synchronized KeyStore serverKey() throws Exception {
        if (serverKey == null) {
            File dir = Files.createTempDirectory("stand-in-tls").toFile();
            File file = new File(dir, "server.p12");
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "stand-in", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                    "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, KEY_PASSWORD);
            }
            file.delete();
            dir.delete();
            serverKey = keyStore;
        }
        return serverKey;
    }

    /** Starts a server and points the app at it, as LoginTypeFragment.switchEnv and a relaunch do. */
    public static StandIn start() throws Exception {
        // A device's main thread is named "main"; the app's toasts show only there (IToast).
        Thread.currentThread().setName("main");
        // A device starts the providers the manifest declares before the app runs; here the test
        // does it (the process lifecycle that the billing client follows, Firebase for push).
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.cuechat.voice.group.firebaseinitprovider");
        // The app runs the main looper inside a loop that catches every crash (SampleApplicationLike,
        // HandlerPool "default"); here the test drives the main looper, so that loop is dropped.
        HandlerPool.INSTANCE.getHandler(HandlerPool.DEFAULT_TAG, false).removeCallbacksAndMessages(null);
        // The app's socket is TLS trusting only KeyStoreManager's trust store (the maker's server
        // certificate on a device); here the stand-in's certificate is installed there, before
        // SocketManage builds its socket options from it.
        KeyStore key = serverKey();
        KeyStoreManager.getInstance().getTrustStore().setCertificateEntry("stand-in", key.getCertificate("stand-in"));
        // Every test's server takes the first one's port: the app's request services (IPost) keep
        // the address they were first built with, as they do until the app is relaunched.
        StandIn standIn = new StandIn(StandInServer.start(httpPort, 0, key, KEY_PASSWORD));
        running = standIn.server;
        httpPort = URI.create(standIn.server.httpUrl()).getPort();
        String entry = standIn.server.envEntry();
        StringExtendFunKt.env(entry);
        CacheManager.INSTANCE.put("custom_env", entry);
        // The home notices too, under their setting (read by Urls at start, as custom_env is).
        CacheManager.INSTANCE.put("custom_notice", standIn.server.noticeUrl());
        com.zalrorel.winkchat.constant.Urls.NOTICE_URL = standIn.server.noticeUrl();
        CacheManager.INSTANCE.remove("static_config");
        PostRequest.clearRequest();
        SocketManage.getSocket().switchConnectInfo();
        // The relaunch that follows the switch loads the config again from the new server.
        com.zalrorel.winkchat.model.beans.ConfigUtilKt.initStaticConfig(true, false);
        return standIn;
    }

    /** Registers a user through the app's own sign-up requests; returns the server token. */
    public String register(String phone, String name, String password) {
        long timestamp = System.currentTimeMillis() / 1000;
        VerifyCode code = HttpExtendsKt.iPost().resendVerifyCode(phone, null, Sha256.getSHA256(Sha256.SALT + timestamp + phone), timestamp)
                .blockingFirst().result;
        String regToken = HttpExtendsKt.iPost().verifyCode(phone, code.phone_code_hash, server.api().smsCode(phone), "{}")
                .blockingFirst().result.reg_token;
        HttpExtendsKt.iPost().setPassword(phone, password, regToken).blockingFirst();
        return HttpExtendsKt.iPost().register(regToken, name, phone, "1", "1", "{}", "2000-01-01")
                .blockingFirst().result.auth.token;
    }

    /** What the login page does with a token once the server accepts it. */
    public static com.zalrorel.winkchat.model.beans.LoginData signIn(String token) {
        com.zalrorel.winkchat.cache.CacheManager.INSTANCE.put("http_token", token);
        com.zalrorel.winkchat.model.beans.LoginData data = HttpExtendsKt.iPost().login(token,
                com.alibaba.fastjson.JSON.toJSONString(com.zalrorel.winkchat.utils.YxUtil.getInstance().getInputDevice())).blockingFirst().result;
        data.serverToken = token;
        com.zalrorel.winkchat.manager.UserManager.getInstance().loginSuccess(data);
        return data;
    }

    /**
     * The login page, opened as LoginActivity.startLoginPage opens it (isLaunch: the stored user is
     * kept): while it shows, a request answered TOKEN_INVALID doesn't sign the user out again. Returned
     * once the screens behind it have had their answers, as a person starts typing after a moment.
     */
    public static com.zalrorel.winkchat.view.login.LoginActivity loginPage() throws Exception {
        com.zalrorel.winkchat.view.login.LoginActivity.Companion.setCurrShowThisPage(true);
        com.zalrorel.winkchat.view.login.LoginActivity page = Robolectric.buildActivity(com.zalrorel.winkchat.view.login.LoginActivity.class,
                new android.content.Intent().putExtra("isLaunch", true)).setup().visible().get();
        settle();
        return page;
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000; // wide: a loaded machine answers slowly
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Waits, as a person does, until the shown screen has loaded: no request answered for 300 ms, its answers shown. */
    public static void settle() throws Exception {
        idleUntil(() -> !running.busy(300));
        ShadowLooper.idleMainLooper();
    }

    /**
     * A finger's tap at the middle of the view: sent to its window's root through hit-testing, so a
     * covered, sizeless or hidden view doesn't get it. Fails when the view isn't shown with a size.
     */
    public static void tap(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0)
            throw new AssertionError("not tappable: " + describe(view));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A tap at a place in the window whose root this is. */
    public static void tapAt(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        ShadowLooper.idleMainLooper();
    }

    /** A finger's pull down from the top of the list, through its window (hit-testing), then let go. */
    public static void pull(View list) {
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float x = at[0] + list.getWidth() / 2f, y = at[1] + 20;
        long t = SystemClock.uptimeMillis();
        View root = list.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int dy = 20; dy <= 600; dy += 20) root.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 620, MotionEvent.ACTION_UP, x, y + 600, 0));
    }

    /** Taps the shown view whose text is this, under the root (a label a person reads, then taps). */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no shown \"" + text + "\" in\n" + tree(root));
        tap(view);
    }

    /** The shown TextView under the root whose text is this, or null. */
    public static TextView findText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown tree: class, id name, size, text; for finding a view that has no size or place. */
    public static String tree(View root) {
        StringBuilder out = new StringBuilder();
        tree(root, "", out);
        return out.toString();
    }

    private static void tree(View view, String indent, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        out.append(indent).append(describe(view)).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) tree(group.getChildAt(i), indent + "  ", out);
        }
    }

    private static String describe(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        String id = "";
        try {
            if (view.getId() != View.NO_ID) id = " " + view.getResources().getResourceEntryName(view.getId());
        } catch (Exception ignored) {
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        return view.getClass().getSimpleName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + " @" + at[0] + "," + at[1] + (view.isShown() ? "" : " hidden") + text;
    }

    /** Draws the window whose root this is into a PNG (with @GraphicsMode NATIVE), to look at a screen. */
    public static void shot(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        server.stop();
    }
}
