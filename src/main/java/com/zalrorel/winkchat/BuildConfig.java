package com.zalrorel.winkchat;

import okhttp3.OkHttpClient;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cuechat.voice.group";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google_pro";
  public static final int VERSION_CODE = 192;
  public static final String VERSION_NAME = "1.9.2";
  public static final String PLATFORM = "all";
  public static final String BUILD_TIME = "08-18 11:10:17";
  public static final String TCP_URL = "tcp.chat-app.example";
  public static final int TCP_PORT = 4460;
  public static final String HTTP_URL = "https://api.chat-app.example/";
  public static final String ONLINE_ADDRESS = "https://api.chat-app.example/";
  // Each entry: label|http base url|tcp host|tcp port
  public static final String[] ALL_ENV = new String[] {"线上|https://api.chat-app.example/|tcp.chat-app.example|4460","开发者甲|https://192.168.3.28:4360/|192.168.3.28|4460","开发者甲公网测试|http://test1.chat-app.example/|tunnel-a.example|4466","开发者乙公网测试|http://test2.chat-app.example/|tunnel-b.example|4460","开发者乙|https://192.168.3.249:4360/|192.168.3.249|4460","开发者丙|https://192.168.3.30:4360/|192.168.3.30|4460"};
  public static final String MESSAGE = "I am the base apk";


  // This build leaves the client's SSL settings untouched.
  public static final void ssl(OkHttpClient.Builder builder) {
  }
}
