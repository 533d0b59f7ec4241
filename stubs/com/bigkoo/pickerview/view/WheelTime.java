// Stands in for PickerView 3.x's WheelTime (com.bigkoo.pickerview), written from the app's
// callers: drives the year, month, day, hour, minute and second WheelViews of a layout within a
// date range, and reads the picked time back as text in dateFormat.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.pickerview.lib.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Keeps each wheel's first value and the date range, and refills the month and day wheels whenever
 * the year or month wheel is picked. The gravity argument is ignored in this stub, unlike
 * PickerView, which applies it to each wheel.
 */
public class WheelTime {
    public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    private static final String[] WHEEL_IDS = {"year", "month", "day", "hour", "min", "second"};
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4, SECOND = 5;

    private final WheelView[] wheels = new WheelView[6];
    /** The value of each wheel's first item. */
    private final int[] firstValue = new int[6];
    private Calendar startDate = new GregorianCalendar(1900, 0, 1);
    private Calendar endDate = new GregorianCalendar(2100, 11, 31);

    /**
     * view holds the wheels, found by the ids year, month, day, hour, min and second, else taken
     * in order; type says which of the six are shown; textSize in sp.
     */
    public WheelTime(View view, boolean[] type, int gravity, int textSize) {
        Context context = view.getContext();
        List<WheelView> inOrder = new ArrayList<>();
        collectWheels(view, inOrder);
        for (int i = 0; i < 6; i++) {
            int id = context.getResources().getIdentifier(WHEEL_IDS[i], "id", context.getPackageName());
            View found = id == 0 ? null : view.findViewById(id);
            wheels[i] = found instanceof WheelView ? (WheelView) found : (i < inOrder.size() ? inOrder.get(i) : null);
            if (wheels[i] == null) continue;
            wheels[i].setTextSize(textSize);
            wheels[i].setVisibility(type[i] ? View.VISIBLE : View.GONE);
        }
        if (wheels[YEAR] != null) wheels[YEAR].setOnItemSelectedListener(index -> rebuildMonths());
        if (wheels[MONTH] != null) wheels[MONTH].setOnItemSelectedListener(index -> rebuildDays());
    }

    private static void collectWheels(View view, List<WheelView> out) {
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectWheels(group.getChildAt(i), out);
        }
    }

    public void setRangDate(Calendar startDate, Calendar endDate) {
        if (startDate != null) this.startDate = startDate;
        if (endDate != null) this.endDate = endDate;
    }

    /** month from 0. */
    public void setPicker(int year, int month, int day) {
        setPicker(year, month, day, 0, 0, 0);
    }

    public void setPicker(int year, int month, int day, int hour, int minute, int second) {
        int startYear = startDate.get(Calendar.YEAR);
        int endYear = endDate.get(Calendar.YEAR);
        fill(YEAR, startYear, endYear, year);
        rebuildMonths(month + 1, day);
        fill(HOUR, 0, 23, hour);
        fill(MINUTE, 0, 59, minute);
        fill(SECOND, 0, 59, second);
    }

    private int value(int wheel) {
        WheelView view = wheels[wheel];
        return view == null ? firstValue[wheel] : firstValue[wheel] + view.getCurrentItem();
    }

    private void fill(int wheel, int from, int to, int selected) {
        firstValue[wheel] = from;
        WheelView view = wheels[wheel];
        if (view == null) return;
        List<String> items = new ArrayList<>();
        for (int v = from; v <= to; v++) items.add(String.valueOf(v));
        view.setItems(items);
        view.setCurrentItem(Math.max(0, Math.min(to, selected) - from));
    }

    private void rebuildMonths() {
        rebuildMonths(value(MONTH), value(DAY));
    }

    /** month from 1. */
    private void rebuildMonths(int month, int day) {
        int year = value(YEAR);
        int from = year == startDate.get(Calendar.YEAR) ? startDate.get(Calendar.MONTH) + 1 : 1;
        int to = year == endDate.get(Calendar.YEAR) ? endDate.get(Calendar.MONTH) + 1 : 12;
        fill(MONTH, from, to, month);
        rebuildDays(day);
    }

    private void rebuildDays() {
        rebuildDays(value(DAY));
    }

    private void rebuildDays(int day) {
        int year = value(YEAR);
        int month = value(MONTH);
        int from = year == startDate.get(Calendar.YEAR) && month == startDate.get(Calendar.MONTH) + 1
                ? startDate.get(Calendar.DAY_OF_MONTH) : 1;
        int to = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        if (year == endDate.get(Calendar.YEAR) && month == endDate.get(Calendar.MONTH) + 1) {
            to = Math.min(to, endDate.get(Calendar.DAY_OF_MONTH));
        }
        fill(DAY, from, to, Math.max(from, day));
    }

    /** Labels of the six wheels; null for none. */
    public void setLabels(String year, String month, String day, String hours, String minutes, String seconds) {
        String[] labels = {year, month, day, hours, minutes, seconds};
        for (int i = 0; i < 6; i++) {
            if (wheels[i] != null) wheels[i].setLabel(labels[i]);
        }
    }

    public void setCyclic(boolean cyclic) {
        for (WheelView wheel : wheels) {
            if (wheel != null) wheel.setCyclic(cyclic);
        }
    }

    public void setDividerColor(int dividerColor) {
        for (WheelView wheel : wheels) {
            if (wheel != null) wheel.setDividerColor(dividerColor);
        }
    }

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        for (WheelView wheel : wheels) {
            if (wheel != null) wheel.setLineSpacingMultiplier(lineSpacingMultiplier);
        }
    }

    public void setTextColorOut(int textColorOut) {
        for (WheelView wheel : wheels) {
            if (wheel != null) wheel.setTextColorOut(textColorOut);
        }
    }

    public void setTextColorCenter(int textColorCenter) {
        for (WheelView wheel : wheels) {
            if (wheel != null) wheel.setTextColorCenter(textColorCenter);
        }
    }

    public void isCenterLabel(Boolean isCenterLabel) {
        for (WheelView wheel : wheels) {
            if (wheel != null) wheel.isCenterLabel(isCenterLabel);
        }
    }

    /** The picked time, in dateFormat. */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d",
                value(YEAR), value(MONTH), value(DAY), value(HOUR), value(MINUTE), value(SECOND));
    }
}
