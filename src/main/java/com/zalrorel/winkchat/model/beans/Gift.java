/*
 * Describes a gift from the config and keeps two static tables, gifts by id and sponsors by id,
 * built lazily from Config.getConfig(). Each lookup fills its table only while it is empty, then
 * answers from the map. clearGiftAndSponsorMap empties both, so the next lookup rebuilds them from
 * the current config.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Gift {
    private static final Map<Integer, Gift> giftMap = new HashMap<>();
    private static final Map<Integer, Sponsor> sponsorMap = new HashMap<>();

    public int id, coin, height, width, sponsor_id, channel, charm, status;
    public String name;
    public boolean animated, gossip, sounded, isPackage;
    public boolean sendAll = false;// 是否是全麦赠送礼物
    public boolean hot;
    public Video video;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Video getVideo() {
        return video;
    }

    public int getCoin() {
        return coin;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public static void clearGiftAndSponsorMap() {
        giftMap.clear();
        sponsorMap.clear();
    }

    /**
     * Because the map is filled only when empty, a newer config is seen only after
     * clearGiftAndSponsorMap. If the config is null or lists no gifts, the map stays empty, null
     * is returned and the next call tries again; an id absent from the config also gives null.
     */
    public static Gift getGiftOfConfig(int giftId) {
        Config config = Config.getConfig();
        if (config != null) {
            if (giftMap.isEmpty()) {
                List<Gift> temp = config.getResult().getGifts();
                if (temp != null && temp.size() > 0) {
                    for (int i = 0; i < temp.size(); i++) {
                        Gift gift = temp.get(i);
                        // On duplicate ids the first gift in the list wins, e.g. two entries with
                        // id 5 keep the earlier one.
                        if (!giftMap.containsKey(gift.getId())) {
                            giftMap.put(gift.getId(), gift);
                        }
                    }
                }
            }
        }
        return giftMap.get(giftId);
    }

    /**
     * Same lazy fill as getGiftOfConfig, over the config's sponsor list and sponsorMap.
     */
    public static Sponsor getSponsorById(int id) {
        Config config = Config.getConfig();
        if (config != null) {
            if (sponsorMap.isEmpty()) {
                List<Sponsor> tempList = config.getResult().getSponsors();
                if (tempList != null && tempList.size() > 0) {
                    for (int i = 0; i < tempList.size(); i++) {
                        Sponsor tmp = tempList.get(i);
                        if (!sponsorMap.containsKey(tmp.getId())) {
                            sponsorMap.put(tmp.getId(), tmp);
                        }
                    }
                }
            }
        }
        return sponsorMap.get(id);
    }
}
