/*
 * Holds the Intent extra keys and the two date-mode values, 0 and 1, which SelectDateActivity
 * toggles between with a modulo-2 step.
 */
@file:JvmName("SelectDateActivityKt")

package com.zalrorel.winkchat.view.user

const val KEY_START_DATE = "start_date"
const val KEY_END_DATE = "end_date"
const val KEY_DEFAULT_START_DATE = "default_start_date"
const val KEY_DEFAULT_END_DATE = "default_end_date"
const val KEY_DATE_MODEL = "date_model"

const val DATE_MODEL_DAY = 0
const val DATE_MODEL_MONTH = 1
