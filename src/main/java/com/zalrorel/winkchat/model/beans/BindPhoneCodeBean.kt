/*
 * Holds a phone code hash, a timeout and a registration flag, all as nullable strings.
 */
package com.zalrorel.winkchat.model.beans

class BindPhoneCodeBean {
    var phone_code_hash: String? = null
    var timeout: String? = null
    var isPhone_registered: String? = null
}
