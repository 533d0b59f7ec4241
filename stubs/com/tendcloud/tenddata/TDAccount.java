/*
 * Stand-in for the TalkingData analytics SDK (com.tendcloud.tenddata), which is not served: the account kinds the
 * app names.
 */
package com.tendcloud.tenddata;

public class TDAccount {
    public enum AccountType {
        ANONYMOUS,
        TYPE3
    }
}
