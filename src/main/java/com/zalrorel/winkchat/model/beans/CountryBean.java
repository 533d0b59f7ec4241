/*
 * Country entry with English, sc, tc, locale and code strings, a pinyin string and a selection
 * flag. It can travel both as Serializable and as Parcelable. The Parcel constructor and
 * writeToParcel must keep the same field order: en, sc, locale, code, tc, pinyin, then isSelect.
 */
package com.zalrorel.winkchat.model.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CountryBean implements Serializable, Parcelable {

    public CountryBean(){

    }
    protected CountryBean(Parcel in) {
        en = in.readString();
        sc = in.readString();
        locale = in.readString();
        code = in.readString();
        tc = in.readString();
        pinyin = in.readString();
        // isSelect travels as one byte, 1 for true and 0 for false; any non-zero byte reads back
        // as true.
        isSelect = in.readByte() != 0;
    }

    public static final Creator<CountryBean> CREATOR = new Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel in) {
            return new CountryBean(in);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };

    private String pinyin;

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Sets only sc; all other strings stay null, and getTc will return "".
     */
    public CountryBean(String sc) {
        this.sc = sc;
    }

    public CountryBean(String en, String sc, String locale, String code, String tc) {
        this.en = en;
        this.sc = sc;
        this.locale = locale;
        this.code = code;
        this.tc = tc;
        this.pinyin = pinyin;

    }

    public String getTc() {
        // Returns "" instead of null, so callers can use the result without a null check.
        return tc == null ? "" : tc;
    }

    public void setTc(String tc) {
        this.tc = tc;
    }

    /**
     * Selection state that starts false and travels through the parcel along with the strings.
     */
    private boolean isSelect=false;

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    private String en;
    private String sc;
    private String locale;
    private String code;
    private String tc;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getSc() {
        return sc;
    }

    public void setSc(String sc) {
        this.sc = sc;
    }


    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(en);
        dest.writeString(sc);
        dest.writeString(locale);
        dest.writeString(code);
        dest.writeString(tc);
        dest.writeString(pinyin);
        dest.writeByte((byte) (isSelect ? 1 : 0));
    }
}
