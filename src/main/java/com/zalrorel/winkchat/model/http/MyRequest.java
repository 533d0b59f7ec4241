/*
 * Holds one shared OkHttpClient with 5-second connect, read and write timeouts, and sends
 * asynchronous GET requests through it. init must run before doGet, since doGet reads the field
 * that init fills.
 */
package com.zalrorel.winkchat.model.http;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyRequest {

    private static OkHttpClient client = null;

    //对okHttpClient,进行一些配置的初始化
    public static synchronized OkHttpClient init(){
        // Synchronized lazy creation means concurrent first calls still build only one client.
        if (client == null){
                client = new OkHttpClient.Builder()
                        .connectTimeout(5000, TimeUnit.MILLISECONDS)
                        .readTimeout(5000, TimeUnit.MILLISECONDS)
                        .writeTimeout(5000, TimeUnit.MILLISECONDS)
                        .build();
        }
        return client;
    }

    //Get请求方式
    public static void doGet(String path, Callback responseCallback){
            //构造请求对象
            Request request = new Request.Builder()
                    .url(path)
                    .build();
            //这里使用的是异步请求，有回调函数
            client.newCall(request).enqueue(responseCallback);
    }

}
