package com.zalrorel.winkchat.constant;

import com.zalrorel.winkchat.BuildConfig;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.utils.extend.StringExtendFunKt;

/**
 * Server addresses in use: the build's own, unless an environment was chosen on the login page
 * (LoginTypeFragment.switchEnv keeps its BuildConfig.ALL_ENV entry under "custom_env"). The
 * choice is read when this class is first used, so it applies from the next start on.
 */
public class Urls {
    public static String HTTP_URL = BuildConfig.HTTP_URL;
    public static String TCP_URL = BuildConfig.TCP_URL;
    public static int TCP_PORT = BuildConfig.TCP_PORT;
    /** The home notices file (NoticeBean): the one set under "custom_notice", else null for the maker's notice host. */
    public static String NOTICE_URL = CacheManager.INSTANCE.get("custom_notice");

    static {
        String customEnv = CacheManager.INSTANCE.get("custom_env");
        if (customEnv != null) {
            StringExtendFunKt.env(customEnv);
        }
    }
}
