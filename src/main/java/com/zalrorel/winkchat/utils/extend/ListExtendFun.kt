/*
 * Null-tolerant collection helpers: sizes that count null as 0, adds that skip nulls and
 * duplicates, swaps and moves, removal while iterating, searches, list comparison and
 * per-character string mapping. The MutableList add helpers return silently when the receiver or
 * the argument is null. Duplicates are judged by equals, or by a given predicate in the Equals
 * variants.
 */
package com.zalrorel.winkchat.utils.extend

fun Array<*>?.nullSize() = this?.size ?: 0

fun List<*>?.nullSize() = this?.size ?: 0

fun Map<*,*>?.nullSize() = this?.size ?: 0

/**
 * 增加可为空的 list
 */
fun <T> MutableList<T>?.addAllNotNull(list: List<T?>?) {
    if (this == null || list == null) return
    list.forEach {
        it?.let { elment -> add(elment) }
    }
}
/**
 *不重复地添加元素
 */
fun <T> MutableList<T>?.addNotRepeat(t: T?) {
    if (this == null || t == null) return
    if (!contains(t)) add(t)
}
/**
 *不重复地添加元素
 */
fun <T> MutableList<T>?.addNotRepeatAt(t: T?, index: Int) {
    if (this == null || t == null) return
    if (!contains(t)) add(index, t)
}

/**
 * 不重复地增加列表
 */
fun <T> MutableList<T>?.addAllNotRepeat(list: List<T>?) {
    if (this == null || list == null) return
    // Each item goes through addNotRepeat, so duplicates inside the given list are also added only
    // once.
    for (i in 0.toListSize(list)) {
        addNotRepeat(list[i])
    }
}
/**
 *不重复地添加元素
 */
fun <T> MutableList<T>?.addNotRepeatReturnPosition(t: T?): Int {
    if (this == null || t == null) {
        // A null receiver gives -1, while a null t gives the current last index without adding
        // anything.
        return nullSize() - 1
    }
    val indexOf = indexOf(t)
    return if (indexOf >= 0) {
        indexOf
    } else {
        add(t)
        nullSize() - 1
    }
}

/**
 *不重复地添加元素到数组最后
 */
fun <T> MutableList<T>?.addNotRepeat2End(t: T?) {
    if (this == null || t == null) return
    val indexOf = indexOf(t)
    // An element that is already last stays put: [a,b,c] with c is unchanged, while with a it
    // becomes [b,c,a].
    if (size > 0 && indexOf == size - 1) {
        return
    }
    if (indexOf >= 0) {
        remove(t)
    }
    add(t)
}

/**
 *不重复地添加元素到数组最前
 */
fun <T> MutableList<T>?.addNotRepeat2Top(t: T?) {
    if (this == null || t == null) return
    val indexOf = indexOf(t)
    if (indexOf == 0) {
        return
    }
    if (indexOf >= 0) {
        remove(t)
    }
    add(0, t)
}

/**
 * 封装 List 的 Loop
 */
inline fun Int?.toListSize(list: List<*>?) = (this ?: 0) until list.nullSize()

/**
 * 封装 List 的 Loop
 */
inline fun Int?.toArraySize(list: Array<*>?) = (this ?: 0) until list.nullSize()

/**
 * Swaps the two slots rather than shifting: [a,b,c] with moveAt(0,2) gives [c,b,a].
 */
inline fun <T> MutableList<T>.moveAt(from: Int, to: Int) {
    if (from == to) return
    val fro = this[from]
    this[from] = this[to]
    this[to] = fro
}

/**
 * Takes the element at from and reinserts it at to, shifting the ones between by one: [a,b,c,d]
 * with (0,2) gives [b,c,a,d]. For neighbours a swap gives the same result.
 */
inline fun <T> ArrayList<T>.insertMoveAt(from: Int, to: Int) {
    if (from == to) return
    if (Math.abs(from - to) == 1) {
        moveAt(from, to)
        return
    }
    val fro = this[from]
    if (from > to) {
        (from downTo to + 1).forEach { this[it] = this[it - 1] }
    } else {
        (from + 1..to).forEach { this[it - 1] = this[it] }
    }
    this[to] = fro

}

/**
 * Returns the array itself so calls can be chained.
 */
inline fun <T, R> Array<T>.forEach(action: (T) -> R): Array<T> {
    for (element in this) action(element)
    return this
}

inline fun <T> MutableList<T>.addNotRepeatEquals(t: T, equals: (a: T, b: T) -> Boolean) {
    if (this.firstOrNull { equals(t, it) } == null)
        add(t)
}

inline fun <T> MutableList<T>.addAllNotRepeatEquals(list: List<T>, equals: (a: T, b: T) -> Boolean) {
    list.forEach { new ->
        if (firstOrNull { old -> equals(new, old) } == null) {
            add(new)
        }
    }
}

/**
 * Removing through the iterator rather than the list keeps the iteration valid while elements are
 * dropped.
 */
inline fun <T> MutableList<T>.whileThis(forEachAndCheckRemove: (T) -> Boolean) {
    with(iterator()) {
        while (hasNext()) {
            val remove = forEachAndCheckRemove(next())
            if (remove) {
                remove()
            }
        }
    }
}

/**
 * Same as whileThis but walks from the last element to the first.
 */
inline fun <T> MutableList<T>.downToWhileThis(forEachAndCheckRemove: (T) -> Boolean) {
    with(listIterator(size)) {
        while (hasPrevious()) {
            val remove = forEachAndCheckRemove(previous())
            if (remove) {
                remove()
            }
        }
    }
}

/**
 * 设置或者添加 返回原先的值 也可以用来判断是否有添加过
 */
inline fun <T : Any?> MutableList<T>?.setOrAdd(index: Int, t: T): T? {
    return if (this != null) {
        val orNull = this.getOrNull(index)
        // getOrNull gives null both for an index past the end and for a stored null, and in either
        // case t is inserted at index before set writes it again.
        if (orNull == null) {
            add(index, t)
        }
        set(index, t)
        orNull
    } else null
}

inline fun <T> Collection<T>?.indexBy(condition: (t: T) -> Boolean): Int {
    if (this != null) {
        var i = 0
        // Counts positions in iteration order and gives -1 when the collection is null or nothing
        // matches.
        for (item in this) {
            if (condition(item)) {
                return i
            }
            i++
        }
    }
    return -1
}

/**
 * An ArrayList is returned as the same instance, so changes reach the caller's list; any other
 * list is copied.
 */
fun <T> List<T>?.asArrayList(): ArrayList<T> {
    return when (this) {
        is ArrayList<T> -> this
        null -> ArrayList<T>()
        else -> ArrayList<T>(this)
    }
}

inline fun <K, V> MutableMap<K, V>.whileThis(checkRemove: (Map.Entry<K, V>) -> Boolean) {
    // Matching entries are collected first and removed by key after the loop, so the map is not
    // changed while it is being iterated.
    val removeList = ArrayList<Map.Entry<K, V>>()
    entries.forEach {
        if (checkRemove(it)) {
            removeList.add(it)
        }
    }
    removeList.forEach { remove(it.key) }
}

/**
 * Returns the first non-null result of find, or null if every call returns null.
 */
inline fun <T, R : Any> Iterable<T>.findBy(find: (it: T) -> R?): R? {
    var r: R? = null
    for (it in this) {
        r = find(it)
        if (r != null) {
            break
        }
    }
    return r
}

inline fun <T, R : Any> List<T>.findLastBy(find: (it: T) -> R?): R? {
    var r: R? = null
    // Scans from the last index down and returns the first non-null result.
    var i = size - 1
    while (i >= 0) {
        r = find(this[i])
        if (r != null) {
            break
        }
        i--
    }
    return r
}

inline fun <R : Any> IntArray.findLastBy(find: (it: Int) -> R?): R? {
    var result: R? = null
    var i = size - 1
    while (i >= 0) {
        val r = find(this[i])
        if (r != null) {
            result = r
            break
        }
        i--
    }
    return result
}

/**
 * True only when list2 is non-null, has the same size and equals holds for each pair at the same
 * index.
 */
inline fun <T> List<T>.equalsBy(list2: List<T>?, equals: (T, T) -> Boolean): Boolean {
    val size = size
    if (list2 == null || size != list2.size) {
        return false
    }
    for (i in 0 until size) {
        if (!equals(this[i], list2[i])) {
            return false
        }
    }
    return true
}

/**
 * Builds a string of the same length with each character replaced; a null receiver gives an empty
 * string.
 */
inline fun String?.mapStringWithChar(transformation: (char: Char, index: Int, length: Int) -> Char): String {
    return if (this != null) {
        val length = this.length
        CharArray(length) { index -> transformation(this[index], index, length) }.run { String(this) }
    } else ""
}

inline fun String?.mapString(transformation: (char: Char, index: Int, length: Int) -> String): String {
    return if (this != null) {
        val length = this.length
        // Each character may become a string of any length, so the result can be longer or shorter
        // than the input.
        buildString { repeat(length) { index -> append(transformation(this@mapString[index], index, length)) } }
    } else ""
}
