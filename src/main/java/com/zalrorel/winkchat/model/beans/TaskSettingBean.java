/*
 * Task list payload. Each task carries a finished flag, an icon, kind, description, URL, limit and
 * progress, award amount and type, state, title and button text.
 */
package com.zalrorel.winkchat.model.beans;

import java.util.List;

public class TaskSettingBean {

    public List<TasksBean> tasks;


    public static class TasksBean {

        public boolean finished;
        public IconBean icon;
        public int kind;
        public String des;
        public String url;
        public int limit;
        public int process;
        public int award_amount;
        public int award_type;
        public int state;
        //***按钮文字
        public String button;
        public String title;
        /**
         * Icon image data: hash, width, height, id, and small and big URLs.
         */
        public static class IconBean {

            public String hash;
            public int w;
            public int id;
            public String small_url;
            public int h;
            public String big_url;
        }
    }
}
