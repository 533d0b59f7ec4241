/*
 * Maps known distribution channel names to numeric ids, and turns the current build's channel,
 * read from UpdateUtil.getChannel(), into the id sent at registration.
 */
package com.zalrorel.winkchat.view;

import com.zalrorel.winkchat.utils.UpdateUtil;

/**
 * 渠道
 */
public enum ChannelEnum {
    WINKCHAT("winkchat", 1),
    VIVO("vivo", 2),
    HUAWEI("huawei", 3),
    YINGYONGBAO("yingyongbao", 4),
    ALI("ali", 5),
    QI360("qi360", 6),
    MEIZU("meizu", 7),
    BAIDU("baidu", 8),
    OPPO("oppo", 9),
    GOOGLE("google_pro", 10),
    XIAOMI("xiaomi", 11);

    private String name;
    private int id;

    /**
     * @param name 渠道名，与 UpdateUtil.getChannel() 比对
     * @param id   渠道编号
     */
    ChannelEnum(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * 注册使用的渠道id，未匹配到渠道时返回0
     */
    public static int getChannelId() {
        ChannelEnum[] values = ChannelEnum.values();
        for (int i = 0; i < values.length; i++) {
            if (UpdateUtil.getChannel().equals(values[i].getName())) {
                // Shifts the enum id into the thousands: VIVO (2) gives 2 + 1000 - 1 = 1001 and
                // WINKCHAT gives 1000, while a channel matching no constant falls through to 0.
                return values[i].getId() + 1000 - 1;
            }
        }
        return 0;
    }

}
