package com.zalrorel.winkchat.model.beans;

/**
 * A bank card or account bound for withdrawals: the bank, the card number, its type and
 * the holder's name.
 */
public class CardBean implements java.io.Serializable {
    public String bank;
    public String card_no;
    public String card_type;
    /** The holder's name on the card. */
    public String name;
}
