// Stand-in for the NetEase NIM SDK Observer: a callback the in-process IM client (com.netease.nimlib.local)
// calls on the main thread when the watched data changes.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
