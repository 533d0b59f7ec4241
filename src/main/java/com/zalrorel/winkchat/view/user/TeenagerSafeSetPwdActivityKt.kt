/*
 * Holds the storage file and key for the teenager password and the three input-mode values that
 * type can take.
 */
package com.zalrorel.winkchat.view.user

const val TEENAGER_SAFE_FILE = "teenager_safe_file"

const val TEENAGER_SAFE_PWD_KEY = "teenager_safe_pwd_key"

const val SETTING_PWD_FIRST = "setting_pwd_first"

const val SETTING_PWD_SECOND = "setting_pwd_second"

const val ENTER_PWD_VERIFY = "enter_pwd_verify"
