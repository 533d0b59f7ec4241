/*
 * Runs added callbacks strictly in sequence as a linked list. Each function receives the next bean
 * and calls its invoke to continue, so an async step hands on control only when it is done.
 */
package com.zalrorel.winkchat.utils

//把函数收集，然后写入链表，线性调用，在处理多个异步函数回调时需要等待其他异步函数结束才回调下一个函数 【线性顺序】
class FunctionFlow {

    private var first: LinkedBean? = null
    private var finishListener: (() -> Unit)? = null
    private var last: LinkedBean? = null

    //添加函数
    fun add(id: Int = 0, function: (LinkedBean) -> Unit): FunctionFlow {
        if (first == null) {
            first = LinkedBean(function, id)
            last = first
        } else {
            val bean = LinkedBean(function, id)
            last!!.next = bean
            last = bean
        }
        return this@FunctionFlow
    }

    //开始执行
    fun start(finishListener: (() -> Unit)? = null) {
        // With nothing added, nothing runs and finishListener is never stored.
        first?.run {
            this@FunctionFlow.finishListener = finishListener
            // End marker: the last real function receives it, and its invoke finds no next, so it
            // fires finishListener. It also keeps next!! valid when only one function was added.
            val endBean = LinkedBean({}, -1)
            last!!.next = endBean
            last = endBean
            function(next!!)
        }
    }

    inner class LinkedBean(val function: (LinkedBean) -> Unit, val id: Int, var next: LinkedBean? = null) {
        fun invoke(skip: Int = -1) {
            if (skip >= 0) {
                //指定id结束
                var bean: LinkedBean? = this@LinkedBean
                // Only this bean and later ones are searched, and the first id match wins. If none
                // matches, the flow ends via finishListener.
                while (bean != null) {
                    if (bean.id == skip) {
                        bean.function(bean.next!!)
                        return
                    }
                    bean = bean.next
                }
                finishListener?.invoke()
            } else {
                //按顺序执行下一个
                next?.let {
                    function(it)
                } ?: finishListener?.invoke()
            }
        }
    }

}
