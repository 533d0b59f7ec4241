/*
 * WorkManager job that consumes a purchase by the order id it receives. It reports success only
 * when the billing client's result code is 0, and otherwise asks WorkManager to retry.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import androidx.work.ListenableWorker
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike
import java.util.concurrent.CountDownLatch

class UploadOrderIdWorker(
        val context: Context,
        val workerParameters: WorkerParameters
) :
        Worker(context, workerParameters) {

    override fun doWork(): ListenableWorker.Result {
        // A missing "data_key" input becomes an empty order id.
        val orderId: String = workerParameters.inputData.getString("data_key") ?: ""
        // The result stays retry unless the callback reports code 0.
        var result = ListenableWorker.Result.retry()
        val countDownLatch = CountDownLatch(1)
        SampleApplicationLike.get().billingClientLifecycle.consumeAsync(orderId) { code ->
            // 0 means the purchase was consumed successfully
            if (code == 0) {
                result = ListenableWorker.Result.success()
            }
            countDownLatch.countDown()
        }
        // doWork runs on WorkManager's background thread and blocks here until the asynchronous
        // consume callback counts the latch down, so result has its final value before it is
        // returned.
        countDownLatch.await()
        LogUtil.e("Woker", "---------doWork result  ${result.toString()}")
        return result
    }
}
