/*
 * Declares an empty class that has no fields or methods.
 */
package com.zalrorel.winkchat.model.beans

class TaskBeanKt {
}
