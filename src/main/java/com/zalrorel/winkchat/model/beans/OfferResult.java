package com.zalrorel.winkchat.model.beans;

import java.util.List;

/**
 * Users who applied, to show as a barrage.
 */
public class OfferResult {
    private List<User> result;

    public List<User> getResult() {
        return result;
    }
}
