package com.zalrorel.winkchat.model.beans

/**
 * A task of the task center: its record id, name, state, what it asks for (target, target_type)
 * and the beans it gives.
 */
class TaskItem {
    var dbid: Long = 0
    var name: String? = null
    var state: Int = 0
    var target: String? = null
    var target_type: Int = 0
    var prize: Prize? = null

    class Prize {
        var bean: Int = 0
    }
}
