/*
 * Groups a list of TaskItem entries with two boolean flags, newbie_finish and red, both false by
 * default.
 */
package com.zalrorel.winkchat.model.beans

class TaskData {
    var newbie_finish: Boolean = false
    var red: Boolean = false
    var task_list: List<TaskItem>? = null
}
