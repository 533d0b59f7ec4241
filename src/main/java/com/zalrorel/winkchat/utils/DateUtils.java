/*
 * Date and time helpers used across the app, in three groups: epoch-millisecond values formatted
 * into fixed patterns and parsed back, durations in seconds or milliseconds turned into
 * day/hour/minute text, and year/month/day or plain-year wheel dialogs built with the pickerview
 * library's TimePickerView. Every formatter is created with LanguageManager.getAppLocale(). Unit
 * labels come from string resources, either directly or by swapping out Chinese placeholder
 * characters after formatting. Callers of the picker methods get back a dialog that is already
 * shown, and their choice arrives through the listener they pass in. The relative-time methods
 * fall back to the plain date formatters once a timestamp is a week old or lies in the future.
 */
package com.zalrorel.winkchat.utils;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.TimePickerView;
import com.zalrorel.winkchat.R;
import com.zalrorel.winkchat.app.tinker.SampleApplicationLike;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils {
    /**
     * Callback for showSelectInt, which receives the picked year as a plain int.
     */
    public interface OnIntListener{
        public void onInt(int data);
    }
    private static String sdf_yyyyMMdd3="yyyy年MM月dd日";

    /**
     * Subtracts Date.getYear() values (years since 1900), so only calendar years count:
     * "1990-12-31" parsed during 2024 gives 34 whatever the month and day. Input that fails to
     * parse is logged and yields 0.
     */
    public static int dateFormatToAge(String dateStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", LanguageManager.getAppLocale());
        Date date;
        int age = 0;
        try {
            date = sdf.parse(dateStr);
            age = new Date().getYear() - date.getYear();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }

    /**
     * Same year-only difference as the other overload, but the caller supplies the pattern, e.g.
     * "dd/MM/yyyy".
     */
    public static int dateFormatToAge(String dateStr, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format, LanguageManager.getAppLocale());
        Date date;
        int age = 0;
        try {
            date = sdf.parse(dateStr);
            age = new Date().getYear() - date.getYear();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return age;
    }


    public static String formatFromLong(Long date, String format) {

        // The boxed Long is unboxed here. The result uses the device's default time zone.
        Date d = new Date(date);
        SimpleDateFormat sd = new SimpleDateFormat(format, LanguageManager.getAppLocale());
        return sd.format(d);
    }

    public static String formatFromDate(Date date, String format) {
        // A fresh formatter on each call means no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdf = new SimpleDateFormat(format, LanguageManager.getAppLocale());
        return sdf.format(date);
    }

    /**
     * 将 long值转化成yyyy-MM-dd HH:mm:ss。
     */
    public static String date2yyyyMMddHHmmss(long time) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageManager.getAppLocale());
        // DateFormat.format(Object) accepts a Number and reads it as epoch milliseconds, so the
        // boxed long needs no Date wrapper.
        return sdf2.format(time);
    }

    public static String date2yyyyMMddHHmmss2(long time) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageManager.getAppLocale());
        return sdf2.format(time);
    }

    /**
     * 将 long值转化成yyyy-MM-dd HH:mm。
     */
    public static String date2yyyyMMddHHmm(long time) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm", LanguageManager.getAppLocale());
        return sdf2.format(time);
    }

    /**
     * 将 long值转化成yyyy年MM月dd日。
     */
    public static String date2yyyyMMdd3(long time) {
        // Formats with Chinese year/month/day markers, then swaps each marker for its localized
        // resource. The "天" in Time_Day is turned into "日" first, so that label reads as a
        // calendar day rather than a count of days.
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", LanguageManager.getAppLocale());
        return sdf2.format(time)
                .replace("年", SampleApplicationLike.getApp().getString(R.string.Common_Year))
                .replace("月", SampleApplicationLike.getApp().getString(R.string.Common_Month))
                .replace("日", SampleApplicationLike.getApp().getString(R.string.Time_Day).replace("天","日"));
    }
    /**
     * 倒计时计算
     * @param start
     * @param end
     * @return
     */
    public static long[] getDisTime(long start, long end) {
        // Inputs are in seconds, and the absolute difference makes argument order irrelevant.
        // start=0 and end=90061 give days 1, hours 1, minutes 1, seconds 1. Each later unit
        // subtracts everything already counted, so every field stays in its natural range.
        long sss = Math.abs(end - start);
        long days = sss / (60 * 60 * 24);
        long hours = (sss / (60 * 60) - days * 24);
        long minutes = (sss / (60) - days * 24 * 60 - hours * 60);
        long seconds = (sss  - days * 24*60*60 - hours * 60*60 - minutes * 60);
        long [] times=new long[]{days,hours,minutes,seconds};
        return times;
    }
    /**
     * 剩余时间转化
     * @param time
     * @return
     */
    public static String date2sdf_ddHHmm(long time){
        // Unpadded H and m plus literal "时" and "分钟" markers, which are replaced by resources
        // below. Because the whole days are split off separately, the H field wraps at 24.
        SimpleDateFormat sdf=new SimpleDateFormat("H时m分钟", LanguageManager.getAppLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // The value is a duration in milliseconds. Whole days are counted directly, and the hour
        // and minute are shown in GMT so no local offset shifts the hour: 25 hours
        // (90,000,000 ms) gives d=1, H=1, m=0.
        return ((time/86400000)+"天"+sdf.format(time)) .replace("天", SampleApplicationLike.getApp().getString(R.string.Time_Day2))
                .replace("时",SampleApplicationLike.getApp().getString(R.string.Time_Hour))
                .replace("分钟",SampleApplicationLike.getApp().getString(R.string.Time_Minute));
    }

    /**
     * 剩余时间转化
     * @param time
     * @return
     */
    public static String date2sdf_ddHHmmss(int time){
        // The input is in seconds. The pattern begins with a space, which separates the time from
        // the day prefix when one is added.
        SimpleDateFormat sdf=new SimpleDateFormat(" HH:mm:ss", LanguageManager.getAppLocale());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        // Multiplying by 1000L promotes to long before the multiply, so a large int second count
        // cannot overflow int. In GMT, 90061 seconds formats as " 01:01:01".
        String timeStr=sdf.format(time*1000L);
        // The day prefix appears only from 86400 seconds up: 90061 becomes "1 " + Time_Day2 + "
        // 01:01:01", while 3661 stays " 01:01:01".
        return time/86400>0?(time/86400+" "+SampleApplicationLike.getApp().getString(R.string.Time_Day2)+timeStr):timeStr;
    }
    public static long yyyyMMddHHmmss2Date(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LanguageManager.getAppLocale());
        // Parsed in the default time zone. A malformed string throws ParseException to the caller
        // instead of being swallowed.
        return sdf.parse(time).getTime();
    }

    /**
     * 将 long值转化成yyyy-MM。
     */
    public static String date2yyyyMM(long time) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM", LanguageManager.getAppLocale());
        return sdf2.format(time);
    }

    /**
     * 将 long值转化成yyyy-MM-dd。
     */
    public static String date2yyyyMMdd(long time) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", LanguageManager.getAppLocale());
        return sdf2.format(time);
    }

    /**
     * 将 long值转化成yyyy/MM/dd。
     */
    public static String date2yyyyMMdd2(long time) {
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd", LanguageManager.getAppLocale());
        return sdf2.format(time);
    }

    /**
     * 将 long 值转为时分秒格式
     */
    public static String longToTime(long time) {
        // Takes seconds and builds H:MM:SS, or MM:SS under an hour, with the hour left unpadded.
        // 3725 → "1:02:05", 3605 → "1:00:05", 45 → "00:45".
        String ret = "";

        if (time >= 3600) {
            ret += (time / 3600);
            time %= 3600;
        }
        if (time >= 60) {
            int t = (int) (time / 60);
            if (!"".equals(ret)) {
                ret += ":";
            }
            if (t < 10) {
                ret += ("0" + t);
            } else {
                ret += t;
            }
            time %= 60;
        } else if (!"".equals(ret)) {
            ret += ":00";
        }

        if (!"".equals(ret)) {
            ret += ":";
        } else {
            // Without hours or minutes, "00:" supplies the minute column before the seconds.
            ret += "00:";
        }
        if (time < 10) {
            ret += "0" + time;
        } else {
            ret += time;
        }

        return ret;
    }


    /**
     * 将 yyyy-MM 转化为long值。
     */
    public static long yyyyMM2Date(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", LanguageManager.getAppLocale());
        // Gives the millisecond value of the first instant of that month in the default time zone.
        return sdf.parse(time).getTime();
    }

    public static long yyyyMMdd2Date(String time) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", LanguageManager.getAppLocale());
        // Same as yyyyMM2Date but with the day: "2024-03-05" gives midnight local time on that
        // date.
        return sdf.parse(time).getTime();
    }


    /***
     * 弹出时间选择器
     *
     * @param context
     * @param listener
     */

    public static TimePickerView showSelectDate(Context context, boolean isOpenDay, TimePickerView.OnTimeSelectListener listener) {

        String s1 = context.getString(R.string.Common_Cancel);
        String s2 = context.getString(R.string.Common_Sure);
        // The dialog spans every date the picker allows, since no range or start date is set. The
        // wheels loop because isCyclic is true.
        TimePickerView pvCustomTime = new TimePickerView.Builder(context, listener)
                .setCancelText(s1)//取消按钮文字
                .setSubmitText(s2)//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(16)//标题文字大小
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#FF1185FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF656571"))//取消按钮文字颜色
                .setType(new boolean[]{true, true, isOpenDay, false, false, false})
                .setLabel(context.getString(R.string.Common_Year), context.getString(R.string.Common_Month), context.getString(R.string.Time_Day).replace("天","日"), null, null, null)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .build();
        pvCustomTime.show();//弹出自定义时间选择器
        return pvCustomTime;
    }


    /**
     * 选择时间段
     *
     * @param context
     */
    public static TimePickerView showSelectDate2(Context context, boolean isOpenDay, long min, long max, TimePickerView.OnTimeSelectListener listener) {
        // dateMin caps the selectable range and dateMax is the initially selected date.
        // getYear()+1900 gives the full year, and getMonth() is zero-based just like
        // GregorianCalendar's month argument.
        Date dateMin = new Date(min);
        Date dateMax = new Date(max);
        String s1 = context.getString(R.string.Common_Cancel);
        String s2 = context.getString(R.string.Common_Sure);
        TimePickerView pvCustomTime = new TimePickerView.Builder(context, listener)
                .setCancelText(s1)//取消按钮文字
                .setSubmitText(s2)//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(16)//标题文字大小
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#FF1185FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF656571"))//取消按钮文字颜色
                .setType(new boolean[]{true, true, isOpenDay, false, false, false})
                .setLabel(context.getString(R.string.Common_Year), context.getString(R.string.Common_Month), context.getString(R.string.Time_Day).replace("天","日"), null, null, null)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setRangDate(new GregorianCalendar(2020, 0, 1), new GregorianCalendar(dateMin.getYear() + 1900, dateMin.getMonth(), dateMin.getDate()))//起始终止年月日设定
                .setDate(new GregorianCalendar(dateMax.getYear() + 1900, dateMax.getMonth(), dateMax.getDate()))
                .build();
        pvCustomTime.show();//弹出自定义时间选择器
        return pvCustomTime;
    }
    /**
     * 选择时间段
     *
     * @param context
     */
    public static TimePickerView showSelectDate( Context context, boolean isOpenDay, long min, long max, TimePickerView.OnTimeSelectListener listener) {
        Date dateMin =new Date(min);
        Date dateMax=new Date(max);
        String s1=context.getString(R.string.Common_Cancel);
        String s2=context.getString(R.string.Common_Sure);
        TimePickerView pvCustomTime = new TimePickerView.Builder(context,listener )
                .setCancelText(s1)//取消按钮文字
                .setSubmitText(s2)//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(16)//标题文字大小
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#FF1185FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF656571"))//取消按钮文字颜色
                .setType(new boolean[]{true, true,isOpenDay, false, false, false})
                .setLabel(context.getString(R.string.Common_Year),context.getString(R.string.Common_Month), context.getString(R.string.Time_Day).replace("天","日"), null, null, null)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setRangDate(new GregorianCalendar(2019, 1, 0), new GregorianCalendar(dateMin.getYear()+1900, dateMin.getMonth(), dateMin.getDate()))//起始终止年月日设定
                .setDate(new GregorianCalendar(dateMax.getYear()+1900,dateMax.getMonth(),dateMax.getDate()))
                .build();
        pvCustomTime.show();//弹出自定义时间选择器
        return pvCustomTime;
    }
    /***
     * 弹出数字选择器
     *
     * @param context
     * @param min
     * @param max
     * @param listener
     */
    public static TimePickerView showSelectInt(Context context, int min, int max, int start_age, String label, String title, OnIntListener listener) {

        String s1 = context.getString(R.string.Common_Cancel);
        String s2 = context.getString(R.string.Common_Sure);
        // Only the year wheel is enabled, so the year of the picked Date (getYear()+1900) is
        // passed to the listener as the chosen number.
        TimePickerView pvCustomTime = new TimePickerView.Builder(context, (date, v) -> listener.onInt(date.getYear() + 1900))
                .setCancelText(s1)//取消按钮文字
                .setSubmitText(s2)//确认按钮文字
                .setContentSize(18)//滚轮文字大小
                .setTitleSize(16)//标题文字大小
                .setTitleText(title)
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(true)//是否循环滚动
                .setTitleColor(Color.parseColor("#333333"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#FF1185FF"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#FF656571"))//取消按钮文字颜色
                .setType(new boolean[]{true, false, false, false, false, false})
                .setLabel(label, null, null, null, null, null)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setRangDate(new GregorianCalendar(min+1, 0, 0), new GregorianCalendar(max+1, 0, 0))//起始终止年月日设定
                .setDate(new GregorianCalendar(start_age+1, 0, 0))
                .build();
        pvCustomTime.show();//弹出自定义时间选择器
        return pvCustomTime;
    }
    public static void showOptionSelect(Context context){

    }


    /**
     * 月份所属天数
     */
    public static int getMonthNumber(String month) {
        // Expects "year-month", e.g. "2024-02" → 29. Input without a '-' or with non-numeric parts
        // throws.
        String s[] = month.split("-");
        return getMonthNumber(Integer.parseInt(s[0]), Integer.parseInt(s[1]));
    }

    public static int getMonthNumber(int year, int month) {
        // Months outside 1–12 fall through the switch and return 30.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                // Applies the Gregorian leap rule: 2024 and 2000 give 29, while 1900 and 2023 give
                // 28.
                if (year % 4 == 0) {
                    if ((year % 100 == 0) && (year % 400 != 0)) {
                        return 28;
                    } else {
                        return 29;
                    }
                } else {
                    return 28;
                }
        }
        return 30;
    }

    /**
     * 将long值转化成 几分钟前、几小时前、几天前
     */
    public static String getDateToCurTime(Context context, Long time) {
        long nowDate = new Date().getTime();
        long temp = 0;
        // A time equal to now or later skips the relative labels and is shown as a date.
        if (nowDate > time) {
            temp = nowDate - time;
            // Any gap under two minutes, including a few seconds, is reported as "1" minute.
            if (temp < 60 * 1000 * 2) {
                return "1 " + context.getResources().getString(R.string.Meet_Minute);
            } else if (temp < 60 * 60 * 1000) {
                // The long division already truncates, so floor and round leave the value
                // unchanged: 45 minutes 50 seconds gives 45.
                temp = java.lang.Math.round(java.lang.Math.floor(temp / (60 * 1000)));
                return temp + " " + context.getResources().getString(R.string.Meet_Minute);
            } else if (temp < 1000l * 60 * 60 * 24) {
                temp = java.lang.Math.round(java.lang.Math.floor(temp / (60 * 60 * 1000)));
                return temp + " " + context.getResources().getString(R.string.Meet_Hour);
            } else if (temp < 1000l * 60 * 60 * 24 * 7) {
                // 60*60*1000*24 is 86,400,000 and fits in an int. A 3.9-day gap reports 3.
                temp = java.lang.Math.round(java.lang.Math.floor(temp / (60 * 60 * 1000 * 24)));
                return temp + " " + context.getResources().getString(R.string.Meet_Day);
            } else {
                // Gaps of seven days or more show the calendar date instead of a count.
                return date2yyyyMMdd(time);
            }
        } else {
            return date2yyyyMMdd(time);
        }
    }

    /**
     * Matches getDateToCurTime except that old or future times fall back to date2yyyyMMddHHmm,
     * adding hour and minute.
     */
    public static  String getDateToCurTime2(Context context, Long time) {
        long nowDate = new Date().getTime();
        long temp = 0;
        if (nowDate > time) {
            temp = nowDate - time;
            if (temp < 60 * 1000 * 2) {
                return "1 " + context.getResources().getString(R.string.Meet_Minute);
            } else if (temp < 60 * 60 * 1000) {
                temp = java.lang.Math.round(java.lang.Math.floor(temp / (60 * 1000)));
                return temp + " " + context.getResources().getString(R.string.Meet_Minute);
            } else if (temp < 1000l * 60 * 60 * 24) {
                temp = java.lang.Math.round(java.lang.Math.floor(temp / (60 * 60 * 1000)));
                return temp + " " + context.getResources().getString(R.string.Meet_Hour);
            } else if (temp < 1000l * 60 * 60 * 24 * 7) {
                temp = java.lang.Math.round(java.lang.Math.floor(temp / (60 * 60 * 1000 * 24)));
                return temp + " " + context.getResources().getString(R.string.Meet_Day);
            } else {
                return  date2yyyyMMddHHmm(time);
            }
        } else {
            return  date2yyyyMMddHHmm(time);
        }
    }
    /**
     * 向下取商
     * @param v
     * @return
     */
    private static int truncate(double v){
        // The cast drops the fractional part toward zero: 2.9 gives 2 and -2.9 gives -2.
        return (int) v;
    }
}
