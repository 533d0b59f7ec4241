/*
 * Settings payload with button and rule lists, a default poi string and two private_* integers. It
 * is Parcelable so it can pass through Android's Parcel mechanism. writeToParcel and the protected
 * Parcel constructor must handle the fields in the same order. The nested Buttons and Rule lists
 * are written with writeTypedList and rebuilt through each class's CREATOR. Buttons.icon is never
 * written, so it is null after a round trip.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class PartSetting implements Parcelable {

    public List<Buttons> buttons;
    public List<Rule> rules;
    public String default_poi;
    public int private_limit;
    public int private_cond;

    /**
     * Reads in exactly the order writeToParcel writes: buttons, rules, default_poi, private_limit,
     * private_cond. Changing one side without the other shifts every later field.
     */
    protected PartSetting(Parcel in) {
        // createTypedArrayList returns null when a null list was written, so a null list stays
        // null after the round trip.
        buttons = in.createTypedArrayList(Buttons.CREATOR);
        rules = in.createTypedArrayList(Rule.CREATOR);
        default_poi = in.readString();
        private_limit = in.readInt();
        private_cond = in.readInt();
    }

    /**
     * Required by Parcelable; each parcel is turned back into an object through the protected
     * constructor.
     */
    public static final Creator<PartSetting> CREATOR = new Creator<PartSetting>() {
        @Override
        public PartSetting createFromParcel(Parcel in) {
            return new PartSetting(in);
        }

        @Override
        public PartSetting[] newArray(int size) {
            return new PartSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(buttons);
        dest.writeTypedList(rules);
        dest.writeString(default_poi);
        dest.writeInt(private_limit);
        dest.writeInt(private_cond);
    }

    /**
     * A configured button. Only type, name, online and poi are written to or read from the parcel.
     */
    public static class Buttons implements Parcelable {
        public int type;
        public String name;
        public boolean online;
        public String poi;
        /**
         * Not parcelled, and IconBean is not Parcelable, so an unparcelled Buttons always has icon
         * set to null.
         */
        public IconBean icon;

        protected Buttons(Parcel in) {
            type = in.readInt();
            name = in.readString();
            // The boolean is carried as one byte, 1 for true and 0 for false. Any non-zero byte
            // reads back as true.
            online = in.readByte() != 0;
            poi = in.readString();
        }

        public static final Creator<Buttons> CREATOR = new Creator<Buttons>() {
            @Override
            public Buttons createFromParcel(Parcel in) {
                return new Buttons(in);
            }

            @Override
            public Buttons[] newArray(int size) {
                return new Buttons[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(type);
            dest.writeString(name);
            dest.writeByte((byte) (online ? 1 : 0));
            dest.writeString(poi);
        }

        public static class IconBean {
            public int id;
            public String hash;
            public String big_url;
            public String small_url;
        }
    }

    /**
     * A rule entry, parcelled in the order id, clause, type, online, coin. The constructor and
     * writeToParcel must keep that order in step.
     */
    public static class Rule implements Parcelable {
        public int id;
        public String clause;
        public int type;
        public boolean online;
        public int coin;

        protected Rule(Parcel in) {
            id = in.readInt();
            clause = in.readString();
            type = in.readInt();
            online = in.readByte() != 0;
            coin = in.readInt();
        }

        public static final Creator<Rule> CREATOR = new Creator<Rule>() {
            @Override
            public Rule createFromParcel(Parcel in) {
                return new Rule(in);
            }

            @Override
            public Rule[] newArray(int size) {
                return new Rule[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(clause);
            dest.writeInt(type);
            dest.writeByte((byte) (online ? 1 : 0));
            dest.writeInt(coin);
        }
    }
}
