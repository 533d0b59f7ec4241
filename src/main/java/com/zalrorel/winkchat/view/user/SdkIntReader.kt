package com.zalrorel.winkchat.view.user

import android.os.Build

/** 仅读取系统版本号，不做其他处理 */
internal val sdkIntReader: () -> Unit = { Build.VERSION.SDK_INT }
