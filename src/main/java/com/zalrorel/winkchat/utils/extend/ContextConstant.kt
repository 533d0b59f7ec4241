/*
 * Holds a tag string and a request code used when starting an activity for a result.
 */
package com.zalrorel.winkchat.utils.extend

object ContextConstant {
    const val TAG = "ResultCallbackFragment"
    const val START_ACTIVITY_FOR_RESULT_REQUEST_CODE = 965
}
