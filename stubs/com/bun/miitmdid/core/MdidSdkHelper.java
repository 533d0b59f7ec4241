/*
 * Stand-in for the MSA device identifier SDK (com.bun.miitmdid), which is not served. No identifier service is
 * present, so InitSdk reports at once that the device is not supported, with no supplier, and returns that code.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    /** The device offers no identifier service. */
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (listener != null) listener.OnSupport(false, null);
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
