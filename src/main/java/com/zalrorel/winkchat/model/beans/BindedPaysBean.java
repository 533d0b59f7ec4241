/*
 * Lists bound payment methods: card entries and third-party entries, plus the last used id and
 * channel as strings.
 */
package com.zalrorel.winkchat.model.beans;

import java.io.Serializable;
import java.util.List;

public class BindedPaysBean {

    public String lastUsedId;
    public String lastUsedChannel;
    public List<CardsBean> cards;
    public List<ThirdPaysBean> thirdPays;

    public static class CardsBean {

        public int id;
        public String scheme;
        public String bank;
        public String card_type;
        public String card_no;
        public String name;
        public String display;
    }

    /**
     * Only this nested class is Serializable; CardsBean and the outer class are not.
     */
    public static class ThirdPaysBean implements Serializable {

        public int id;
        public String channel;
        public String account;
    }
}
