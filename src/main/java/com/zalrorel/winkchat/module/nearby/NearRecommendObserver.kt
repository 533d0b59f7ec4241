/*
 * Provides a shared INetObserver whose add discards every disposable it receives.
 */
package com.zalrorel.winkchat.module.nearby

import com.zalrorel.winkchat.model.http.INetObserver

import io.reactivex.disposables.Disposable

object NearRecommendObserver : INetObserver {
    override fun add(disposable: Disposable) {

    }
}
