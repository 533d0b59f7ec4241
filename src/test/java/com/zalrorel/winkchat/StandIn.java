package com.zalrorel.winkchat;

import com.zalrorel.winkchat.cache.CacheManager;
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

    /** Starts a server and points the app at it, as LoginTypeFragment.switchEnv and a relaunch do. */
    public static StandIn start() throws Exception {
        // A device starts the providers the manifest declares before the app runs; here the test
        // does it (the process lifecycle that the billing client follows, Firebase for push).
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.cuechat.voice.group.firebaseinitprovider");
        // The app runs the main looper inside a loop that catches every crash (SampleApplicationLike,
        // HandlerPool "default"); here the test drives the main looper, so that loop is dropped.
        HandlerPool.INSTANCE.getHandler(HandlerPool.DEFAULT_TAG, false).removeCallbacksAndMessages(null);
        StandIn standIn = new StandIn(StandInServer.start(0, 0));
        String entry = standIn.server.envEntry();
        StringExtendFunKt.env(entry);
        CacheManager.INSTANCE.put("custom_env", entry);
        CacheManager.INSTANCE.remove("static_config");
        PostRequest.clearRequest();
        SocketManage.getSocket().switchConnectInfo();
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

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public void stop() {
        server.stop();
    }
}
