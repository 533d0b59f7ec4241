/*
 * Plain holder for a phone sign-in request: the phone number, the code hash tied to it, the code
 * the user entered and an InputDevice description. Each value has a getter and setter with no
 * checks.
 */
package com.zalrorel.winkchat.model.http.retrofit;

import com.zalrorel.winkchat.model.beans.InputDevice;

public class SignInBody {

    private String phone_number;
    private String phone_code_hash;
    private String phone_code;

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_code_hash() {
        return phone_code_hash;
    }

    public void setPhone_code_hash(String phone_code_hash) {
        this.phone_code_hash = phone_code_hash;
    }

    public String getPhone_code() {
        return phone_code;
    }

    public void setPhone_code(String phone_code) {
        this.phone_code = phone_code;
    }

    /**
     * Device details sent along with the sign-in fields; nothing in this class fills this field,
     * so it stays null until setDevice is called.
     */
    private InputDevice device;

    public InputDevice getDevice() {
        return device;
    }

    public void setDevice(InputDevice device) {
        this.device = device;
    }

}
