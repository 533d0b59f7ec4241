package com.zalrorel.winkchat.model.beans;

/**
 * A bank card or account bound for withdrawals: the bank, the card number and its type.
 */
public class CardBean {
    public String bank;
    public String card_no;
    public String card_type;
}
