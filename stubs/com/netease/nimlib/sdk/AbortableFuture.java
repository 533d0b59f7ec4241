// Stand-in for the NetEase NIM SDK AbortableFuture: an InvocationFuture whose callback can be dropped.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
