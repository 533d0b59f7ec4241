/*
 * Response to donating a gift, with a boolean ok flag, the server's description and a Donated
 * result holding coin, call_duration and amount values. ok, result and description have no
 * setters, so callers can only read them.
 */
package com.zalrorel.winkchat.model.beans;

public class DonatedCallback extends RCallback {

    /**
     * A boolean here, whereas Config keeps ok as a String.
     */
    private boolean ok;
    private Donated result;
    // The server's message, e.g. "SLOT_LOW" when the bag holds too few of the gift.
    private String description;

    public boolean isOk() {
        return ok;
    }

    public String getDescription() {
        return description;
    }


    public Donated getResult() {
        return result;
    }

    /**
     * Three int values returned on success; all stay 0 when the response omits them.
     */
    public static class Donated {

        private int coin;
        private int call_duration;
        private int amount;

        public int getCoin() {
            return coin;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public int getCall_duration() {
            return call_duration;
        }

        public void setCall_duration(int call_duration) {
            this.call_duration = call_duration;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
