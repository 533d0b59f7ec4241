/*
 * Stand-in for the real-time voice SDK (io.agora.rtc, full-sdk 3.4.0), whose native libraries can't load on the
 * JVM. A user of a channel: the numeric uid the engine gave and the account the user joined with.
 */
package io.agora.rtc.models;

public class UserInfo {
    public int uid;
    public String userAccount;

    public UserInfo() {
    }
}
