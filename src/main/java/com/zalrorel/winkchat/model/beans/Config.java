/*
 * Keeps the server's system config as one static Config instance, backed by the raw JSON text
 * stored in CacheManager under "sys_config". saveConfig parses the text with Gson, persists it,
 * posts ConfigUpdatedEvent on RxBus2 and then hands animation effects and gifts to
 * SVGAnimationUtils for preloading. getConfig returns the in-memory instance, or re-parses the
 * stored text when there is none. The nested result type mixes fields parsed from the JSON, such
 * as promotions, android_products, media and meet_price, with getters that read through
 * StaticConfig.get and return null while it is unset.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.zalrorel.winkchat.bus.RxBus2;
import com.zalrorel.winkchat.bus.busBeans.ConfigUpdatedEvent;
import com.zalrorel.winkchat.cache.CacheManager;
import com.zalrorel.winkchat.chatRoom.bean.RoomBgBean;
import com.zalrorel.winkchat.gson.Gson;
import com.zalrorel.winkchat.model.beans.mall.GoodsTypeConfig;
import com.zalrorel.winkchat.model.beans.mall.MallGoodsConfigBean;
import com.zalrorel.winkchat.model.beans.mall.ShopClassBean;
import com.zalrorel.winkchat.utils.LogUtil;
import com.zalrorel.winkchat.utils.SVGAnimationUtils;
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ok is kept as a String rather than a boolean; saveConfig(result) sets it to "true" before
 * serializing.
 */
public class Config extends RCallback {

    private String ok;
    private result result;
    // The server's message, e.g. "NOT_MODIFIED" when the config has not changed since the given time.
    private String description;

    public String getOk() {
        return ok;
    }

    public String getDescription() {
        return description;
    }

    public result getResult() {
        return result;
    }

    public void setOk(String ok) {
        this.ok = ok;
    }

    public void setResult(result result) {
        this.result = result;
    }

    /**
     * Shared by every static method here: saveConfig replaces it on each non-empty input, and
     * getConfig fills it lazily from CacheManager only while it is null.
     */
    private static Config configCache;

    public static void saveConfig(String source) {
        LogUtil.e("config", "saveConfig");
        // Null or empty input returns before anything is touched, so the previous cache, gift maps
        // and stored text all stay as they were.
        if (TextUtils.isEmpty(source)) return;

        //先清空静态的礼物数据
        Gift.clearGiftAndSponsorMap();

        Gson gson = new Gson();
        // configCache is replaced before validation: if Gson yields null, the next getConfig
        // re-parses the older text still stored under "sys_config"; if it yields an object with a
        // null result, that object stays cached and is returned as is.
        configCache = gson.fromJson(source, Config.class);

        if (configCache == null || configCache.getResult() == null) {
            return;
        }
        // The text is persisted only once a non-null result is known, and before the event is
        // posted, so a subscriber that calls getConfig finds the new instance already cached.
        CacheManager.INSTANCE.put("sys_config", android.text.TextUtils.isEmpty(source) ? "" : source);
        RxBus2.getInstance().post(new ConfigUpdatedEvent());
        // Both lists come from result getters that read StaticConfig.get, not from the JSON parsed
        // above, so they are null whenever StaticConfig.get is unset.
        List<AnimationEffect> effectsNew = configCache.getResult().getEffects();
        List<Gift> gifts = configCache.getResult().getGifts();
        // Gift files are preloaded only inside this branch, so a null effects list also skips the
        // gifts, while a null gift list is still passed along.
        if (null != effectsNew) {
            SVGAnimationUtils.preloadAllSVGFiles(effectsNew);
            SVGAnimationUtils.preloadAllSVGGiftFiles(gifts);
        }
        // Called on every successful save, even when nothing was preloaded above.
        SVGAnimationUtils.transformDataToMap();
    }

    /**
     * Goes through the string path, so the wrapped result is persisted and announced exactly like
     * server input. A null _result parses back with a null result, so that path stops after
     * clearing the gift maps and replacing configCache.
     */
    public static void saveConfig(result _result) {
        Config config = new Config();
        config.setResult(_result);
        config.setOk("true");
        saveConfig(JSON.toJSONString(config));
    }

    /**
     * Returns false whenever the new item has no video URL, true when the old item or its video is
     * missing, and otherwise compares URLs. For example, old "a.svga" against new "b.svga" gives
     * true, and an old video whose url is null against a new non-empty url also gives true.
     */
    private static boolean isItemChanged(AnimationEffect itemOld, AnimationEffect itemNew) {
        if (null == itemNew || null == itemNew.video || TextUtils.isEmpty(itemNew.video.url)) {
            return false;
        }

        if (null == itemOld || null == itemOld.video) {
            return true;
        }

        return !itemNew.video.url.equals(itemOld.video.url);
    }


    /**
     * Once configCache is non-null the stored text is never read again; it returns null when
     * nothing is cached in memory and nothing is stored under "sys_config".
     */
    public static Config getConfig() {
        if (configCache != null) return configCache;

        String source = CacheManager.INSTANCE.get("sys_config");
        if (source != null) {
            Gson gson = new Gson();
            configCache = gson.fromJson(source, Config.class);
        }

        return configCache;
    }

    /**
     * Null-safe shortcut that returns null when no config could be loaded, instead of throwing.
     */
    public static result getConfigValue() {
        Config config = getConfig();
        return config != null ? config.result : null;
    }

    /**
     * Scans the gift list linearly and stops at the first gift whose id matches. For example, with
     * gift ids 3 and 7, index 7 returns the second gift's cover big_url. A match without video or
     * cover, no match, or no config all give "". Each getGifts call re-reads StaticConfig.get.
     */
    public static String getImgOfIndex(int giftIndex) {
        Config config = Config.getConfig();
        if (null != config && null != config.getResult() && null != config.getResult().getGifts() && config.getResult().getGifts().size() > 0) {
            int size = config.getResult().getGifts().size();
            for (int j = 0; j < size; j++) {
                com.zalrorel.winkchat.model.beans.Gift gift = config.getResult().getGifts().get(j);
                if (gift.getId() == giftIndex) {
                    if (null != gift.getVideo() && null != gift.getVideo().getCover()) {
                        return gift.getVideo().getCover().getBig_url();
                    } else return "";
                }
            }
        }
        return "";
    }

    /**
     * Entries returned by result.getEffects; saveConfig passes them to SVGAnimationUtils for
     * preloading, and isItemChanged compares them only by video.url.
     */
    public static class AnimationEffect {
        private long id;
        private String name;
        private int type;
        private Video video;

        public long getId() {
            return id;
        }

        /**
         * Takes an int and widens it into the long id, so ids set through here are limited to the
         * int range.
         */
        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Video getVideo() {
            return video;
        }

        public void setVideo(Video video) {
            this.video = video;
        }
    }

    public static class OpenPushBean {

        private int state;
        private List<Integer> interval;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public List<Integer> getInterval() {
            return interval;
        }

        public void setInterval(List<Integer> interval) {
            this.interval = interval;
        }
    }

    /**
     * Apart from the plain fields and the promotions, android_products and meet_price accessors,
     * each getter delegates to StaticConfig.get and returns null while that is unset, so callers
     * must null-check every list.
     */
    public static class result {

        public CPConfig cp;
        public MediaConfig media;
        public int default_ring;
        private List<PromotionBean> promotions;
        public boolean h5;
        public boolean h4;

        public List<SignItem> getSignItemList() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getSign_days();
        }

        public String getRankRule() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getRank_rule();
        }

        //获取房间配置
        public RoomBean getRoom() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getRoom();
        }

        public List<MallGoodsConfigBean> getItems() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getItems();
        }

        public List<GoodsTypeConfig> getItem_types() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getItem_types();
        }

        public List<ShopClassBean> getItem_class() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getItem_class();
        }

        public RedpacketConfig getRedpacket() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getRedpacket();
        }

        public GifassetsBean getGifassets() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getGifassets();
        }

        public ArrayList<ChatTip> getChat_tips() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getChat_tips();
        }

        public List<LvlBean> getCharmlv_icons() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getCharmlv_icons();
        }

        public List<LvlBean> getCoinlv_icons() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getCoinlv_icons();
        }

        /**
         * Memo for getItemMap, held per result instance; never cleared here.
         */
        private Map<Integer, MallGoodsConfigBean> itemMap;

        /**
         * Built once from the item list and then reused, so later changes to StaticConfig.get's
         * items are not seen by this instance. When StaticConfig.get or its items are null, it
         * returns null without memoizing, so the next call tries again. Items sharing an id keep
         * only the last one in list order.
         */
        public Map<Integer, MallGoodsConfigBean> getItemMap() {
            if (itemMap != null) return itemMap;

            if (StaticConfig.get == null) return null;

            List<MallGoodsConfigBean> items = StaticConfig.get.getItems();
            if (items == null) return null;

            itemMap = new HashMap<>();

            for (MallGoodsConfigBean item : items) {
                itemMap.put(item.getId(), item);
            }
            return itemMap;
        }

        public OpenPushBean getOpen_push() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getOpen_push();
        }

        /**
         * Filled from the JSON like promotions, unlike the delegating getters around it.
         */
        private int meet_price;

        public int getMeet_price() {
            return meet_price;
        }

        public void setMeet_price(int meet_price) {
            this.meet_price = meet_price;
        }

        public List<ReportReasonBean> getReport_reason() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getReport_reason();
        }

        public List<Tag> getTags() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getTags();
        }

        public List<Gift> getGifts() {
            if (StaticConfig.get == null) return null;

            return StaticConfig.get.getGifts();
        }

        public List<Sponsor> getSponsors() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getSponsors();
        }


        public List<PromotionBean> getPromotions() {
            return promotions;
        }

        public void setPromotions(List<PromotionBean> promotions) {
            this.promotions = promotions;
        }

        private List<AndroidProductsBean> android_products;

        public List<AndroidProductsBean> getAndroid_products() {
            return android_products;
        }

        public void setAndroid_products(List<AndroidProductsBean> android_products) {
            this.android_products = android_products;
        }

        public List<AnimationEffect> getEffects() {
            if (StaticConfig.get == null) return null;
            return StaticConfig.get.getEffects();
        }


        public static class ReportReasonBean {

            private int id;
            private String title;
            private String description;
            public int flag;//0-未选中，1-选中

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String description) {
                this.description = description;
            }
        }

        //房间配置
        public static class RoomBean {

            public RoomWheel wheel;
            private float turn_fee_ratio; //抽成比例
            public List<EmotionsBean> emotions;
            public String announcement;
            public int minfans;
            public List<SoundsBean> sounds;
            public List<RoomBgBean> bgs;

            public List<RoomH5Bean> h5Activities;
            public List<RoomLabelBean> labels;

            /**
             * The stored value is a percentage and is returned as a fraction: a stored 15 gives
             * 0.15.
             */
            public float getTurn_fee_ratio() {
                return turn_fee_ratio / 100;
            }

            public void setTurn_fee_ratio(float turn_fee_ratio) {
                this.turn_fee_ratio = turn_fee_ratio;
            }

            //表情配置
            public static class EmotionsBean {
                public int id;
                public String name;
                public int type;
                public List<FramesBean> frames;
                public GifBean gif;//类型为1时，gif字段不为空,type=1
                public IconBean icon;//表情图标

                public static class IconBean {

                    public int w;
                    public int h;
                    public String hash;
                    public String big_url;
                    public String small_url;
                    public int id;
                }

                public static class GifBean {
                    public String hash;
                    public int id;
                    public Photo cover;
                    public String url;
                    public int duration;

                }

                public static class FramesBean {

                    public int w;
                    public int h;
                    public String hash;
                    public String big_url;
                    public String small_url;
                    public int id;
                }
            }

            //语音
            public static class SoundsBean {
                public int id;
                public String name;
                public VideoBean sound;


                static public class VideoBean {

                    public String hash;
                    public int id;
                    public Photo cover;
                    public String url;
                    public int duration;
                }

            }

            public static class RoomLabelBean {

                public int id;
                public String name;
                private long color;
                public Photo icon;

                public void setColor(long color) {
                    this.color = color;
                }

                /**
                 * Forces the alpha byte to ff: 0x3366CC becomes 0xFF3366CC as an int. Any alpha in
                 * the stored value is overwritten, and bits above 32 are dropped by the cast.
                 */
                public int getColor() {
                    return (int) (0xff000000 | color);
                }
            }

            //房间的H5配置
            public static class RoomH5Bean implements Parcelable {
                public String url;
                public Photo icon;
                public Photo tabImg;

                /**
                 * Must read in the order writeToParcel writes: url, icon, then tabImg; changing
                 * one side without the other mismatches the fields.
                 */
                protected RoomH5Bean(Parcel in) {
                    url = in.readString();
                    icon = in.readParcelable(Photo.class.getClassLoader());
                    tabImg = in.readParcelable(Photo.class.getClassLoader());
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    dest.writeString(url);
                    dest.writeParcelable(icon, flags);
                    dest.writeParcelable(tabImg, flags);
                }

                @Override
                public int describeContents() {
                    return 0;
                }

                public static final Creator<RoomH5Bean> CREATOR = new Creator<RoomH5Bean>() {
                    @Override
                    public RoomH5Bean createFromParcel(Parcel in) {
                        return new RoomH5Bean(in);
                    }

                    @Override
                    public RoomH5Bean[] newArray(int size) {
                        return new RoomH5Bean[size];
                    }
                };
            }
        }

        /**
         * Element type of the charm-level and coin-level icon lists served by getCharmlv_icons and
         * getCoinlv_icons.
         */
        public static class LvlBean {
            public Photo icon;
            public int lv;
            public String bgc;
        }

        /**
         * Element type of getSignItemList; each entry holds its own list of SignBean rewards.
         */
        public class SignItem {
            public List<SignBean> items;

            public class SignBean {
                public String icon;
                public String name;
                public int count;
                public int type;
            }
        }

        /**
         * Listed in result.promotions, which is parsed from the JSON rather than read through
         * StaticConfig.get.
         */
        public static class PromotionBean {

            private String id;
            private String name;
            private String discount;
            private String restriction;
            private int st;
            private int et;

            public int getSt() {
                return st;
            }

            public void setSt(int st) {
                this.st = st;
            }

            public int getEt() {
                return et;
            }

            public void setEt(int et) {
                this.et = et;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getDiscount() {
                return discount;
            }

            public void setDiscount(String discount) {
                this.discount = discount;
            }

            public String getRestriction() {
                return restriction;
            }

            public void setRestriction(String restriction) {
                this.restriction = restriction;
            }

        }

        /**
         * Most amounts here, such as price, coin and days, are Strings; old_coin, day_coin and
         * usd_price are numeric. flash_days is a nullable Integer, so an absent value stays null
         * rather than 0.
         */
        public static class AndroidProductsBean {
            public int vip_coin_on_buy;
            /** Whether the user's vouchers (couponNum) pay towards this package, as the server marks it. */
            public boolean useVoucher;
            public String beans;

            private String id;
            private String old_price;
            private String coin;
            private int old_coin;
            public int old_days;
            private String days;
            private String price;
            private String type;
            private float usd_price;
            private String promotion_id;
            public int day_coin;
            public Integer flash_days;
            /**
             * Starts false on every parsed instance and is changed only by setting the field.
             */
            public boolean isSelect = false;//VIP商品专用。

            public String getPromotion_id() {
                return promotion_id;
            }

            public void setPromotion_id(String promotion_id) {
                this.promotion_id = promotion_id;
            }

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getOld_price() {
                return old_price;
            }

            public void setOld_price(String old_price) {
                this.old_price = old_price;
            }

            public String getCoin() {
                return coin;
            }

            public int getOld_coin() {
                return old_coin;
            }

            public void setOld_coin(int old_coin) {
                this.old_coin = old_coin;
            }

            public void setCoin(String coin) {
                this.coin = coin;
            }

            public String getDays() {
                return days;
            }

            public void setDays(String days) {
                this.days = days;
            }

            public float getUsd_price() {
                return usd_price;
            }

            public void setUsd_price(float usd_price) {
                this.usd_price = usd_price;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String desc;//物品信息
        }

        /**
         * Four fixed animation slots, each a pair of cover and gif strings, served through
         * getGifassets from StaticConfig.get.
         */
        public static class GifassetsBean {

            public GifBean rdice_open;
            public GifBean rdice_see;
            public GifBean rdice_roll;
            public GifBean rdice_static;

            public static class GifBean {

                public String cover;
                public String gif;
            }
        }

        public static class MediaConfig {
            public int coin1;//音频扣费金币数/分钟
            public int coin2;//视频扣费金币数/分钟
            public int coin3;//拆盲盒扣费金币数
        }

    }

}
