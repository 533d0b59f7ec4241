/*
 * Holds money-related values as strings: real money, diamond, tax, a tax display string and a fee.
 */
package com.zalrorel.winkchat.model.beans;

public class TaxBean {

    private String real_money;
    private String diamond;
    private String tax;
    private String tax_str;
    private String fee;

    /**
     * Only fee is null-guarded and returns an empty string when unset. The other getters return
     * null if their field was never set.
     */
    public String getFee() {
        return fee == null ? "" : fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getDiamond() {
        return diamond;
    }

    public void setDiamond(String diamond) {
        this.diamond = diamond;
    }

    public String getTax_str() {
        return tax_str;
    }

    public void setTax_str(String tax_str) {
        this.tax_str = tax_str;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }
}
