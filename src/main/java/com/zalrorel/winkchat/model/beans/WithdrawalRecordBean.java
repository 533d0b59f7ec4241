package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;

/**
 * One withdrawal: when (seconds), where to (channel and account), the diamonds spent, the money
 * paid out (in cents) and its state. timeStr and timeStr1 are the page's formatted times.
 */
public class WithdrawalRecordBean implements Serializable {
    public long id;
    public long time;
    public String channel;
    public String account;
    public long diamond;
    public long money;
    public int status;
    public String timeStr;
    public String timeStr1;
    public String currency;
    public long fee;
    public String trade_no;
    public long updated_at;
    public String reason;
    public int transfer;
}
