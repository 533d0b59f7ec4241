/*
 * Turns a list of file path strings into File objects and emits them as one list to each RxJava
 * subscriber.
 */
package com.zalrorel.winkchat.view.audio.room

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import java.io.File
import java.util.ArrayList

/**
 * 处理ActivityResult中返回的文件
 */
class ActivityResultFileSubscriber(private val result: ArrayList<String>) : ObservableOnSubscribe<List<File>> {
    override fun subscribe(it: ObservableEmitter<List<File>>) {
        it.onNext(result.map { File(it) })
    }
}
