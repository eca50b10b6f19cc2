/**
 * Stand-in for haibin's CalendarView (not served here): a week bar over one MonthView that pages
 * month by month (scrollToPre/scrollToNext or a horizontal fling). Today is selected at start; a
 * tap selects a day; paging to another month selects its first day (today in the current month).
 * The month view class comes from the layout's month_view attribute. Marks come from
 * setSchemeDate, keyed by Calendar.toString().
 */
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays a seven-label week bar over a single MonthView and pages it a month at a time by rebuilding
 * its day list, with no paging animation and no year range, unlike haibin's CalendarView.
 */
public class CalendarView extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final MonthView mMonthView;
    private final Map<String, Calendar> mSchemes = new HashMap<>();
    private int mYear;
    private int mMonth;
    private Calendar mSelected;
    private OnMonthChangeListener mMonthChangeListener;
    private OnCalendarSelectListener mSelectListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Attributes are matched by local name only, and a missing or unloadable month_view falls
        // back to DefaultMonthView; haibin's CalendarView reads its own declared styleable
        // attributes.
        String monthViewClass = attr(attrs, "month_view");
        MonthView monthView;
        try {
            monthView = (MonthView) Class.forName(monthViewClass).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            monthView = new DefaultMonthView(context);
        }
        mMonthView = monthView;
        mMonthView.mCalendarView = this;
        Integer textColor = color(attrs, "current_month_text_color");
        if (textColor != null) mMonthView.mCurMonthTextPaint.setColor(textColor);
        Integer selectedText = color(attrs, "selected_text_color");
        if (selectedText != null) mMonthView.mSelectTextPaint.setColor(selectedText);
        Integer selectedTheme = color(attrs, "selected_theme_color");
        if (selectedTheme != null) mMonthView.mSelectedPaint.setColor(selectedTheme);
        Integer weekColor = color(attrs, "week_text_color");
        Integer weekBackground = color(attrs, "week_background");

        LinearLayout week = new LinearLayout(context);
        if (weekBackground != null) week.setBackgroundColor(weekBackground);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setText(w);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(0, pad, 0, pad);
            tv.setTextColor(weekColor != null ? weekColor : Color.GRAY);
            week.addView(tv, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(week, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mMonthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GregorianCalendar now = new GregorianCalendar();
        showMonth(now.get(java.util.Calendar.YEAR), now.get(java.util.Calendar.MONTH) + 1);
        mSelected = day(now.get(java.util.Calendar.DAY_OF_MONTH));
    }

    private static String attr(AttributeSet attrs, String name) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (name.equals(attrs.getAttributeName(i))) return attrs.getAttributeValue(i);
        }
        return null;
    }

    private Integer color(AttributeSet attrs, String name) {
        if (attrs == null) return null;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (!name.equals(attrs.getAttributeName(i))) continue;
            int res = attrs.getAttributeResourceValue(i, 0);
            if (res != 0) return getResources().getColor(res);
            try {
                return Color.parseColor(attrs.getAttributeValue(i));
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }

    private Calendar day(int dayOfMonth) {
        return mMonthView.mItems.get(Math.min(dayOfMonth, mMonthView.mItems.size()) - 1);
    }

    private void showMonth(int year, int month) {
        mYear = year;
        mMonth = month;
        GregorianCalendar first = new GregorianCalendar(year, month - 1, 1);
        GregorianCalendar now = new GregorianCalendar();
        int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        List<Calendar> items = new ArrayList<>();
        for (int d = 1; d <= days; d++) {
            Calendar c = new Calendar();
            c.setYear(year);
            c.setMonth(month);
            c.setDay(d);
            c.setCurrentDay(year == now.get(java.util.Calendar.YEAR) && month == now.get(java.util.Calendar.MONTH) + 1
                    && d == now.get(java.util.Calendar.DAY_OF_MONTH));
            items.add(c);
        }
        mMonthView.mItems = items;
        mMonthView.mOffset = first.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.SUNDAY;
        applySchemes();
        mMonthView.requestLayout();
        mMonthView.invalidate();
    }

    private void applySchemes() {
        for (Calendar c : mMonthView.mItems) {
            Calendar marked = mSchemes.get(c.toString());
            c.setSchemes(marked == null || marked.getSchemes() == null ? null : new ArrayList<>(marked.getSchemes()));
        }
    }

    private void changeMonth(int delta) {
        int index = mYear * 12 + (mMonth - 1) + delta;
        showMonth(index / 12, index % 12 + 1);
        Calendar target = mMonthView.mItems.get(0);
        for (Calendar c : mMonthView.mItems) {
            if (c.isCurrentDay()) target = c;
        }
        if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mYear, mMonth);
        select(target, false);
    }

    void select(Calendar calendar, boolean isClick) {
        mSelected = calendar;
        mMonthView.invalidate();
        if (mSelectListener != null) mSelectListener.onCalendarSelect(calendar, isClick);
    }

    public Calendar getSelectedCalendar() {
        return mSelected;
    }

    public void setSchemeDate(Map<String, Calendar> schemes) {
        mSchemes.clear();
        if (schemes != null) mSchemes.putAll(schemes);
        applySchemes();
        mMonthView.invalidate();
    }

    /**
     * smoothScroll is ignored and the month changes at once, unlike haibin's CalendarView, which
     * animates the page when it is true.
     */
    public void scrollToPre(boolean smoothScroll) {
        changeMonth(-1);
    }

    public void scrollToNext(boolean smoothScroll) {
        changeMonth(1);
    }

    public void scrollToSelectCalendar() {
        if (mSelected.getYear() != mYear || mSelected.getMonth() != mMonth) {
            showMonth(mSelected.getYear(), mSelected.getMonth());
            if (mMonthChangeListener != null) mMonthChangeListener.onMonthChange(mYear, mMonth);
        }
        select(day(mSelected.getDay()), false);
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mMonthChangeListener = listener;
    }

    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        mSelectListener = listener;
    }

    public interface OnMonthChangeListener {
        void onMonthChange(int year, int month);
    }

    public interface OnCalendarSelectListener {
        /**
         * Never called by this stub, which has no date range; haibin's CalendarView calls it for a
         * day outside its range.
         */
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /** Used when the layout names no month_view: a circle for the selection and for marks. */
    static class DefaultMonthView extends MonthView {
        DefaultMonthView(Context context) {
            super(context);
        }

        @Override
        protected boolean onDrawSelected(android.graphics.Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight / 2f, Math.min(mItemWidth, mItemHeight) / 2f - 4, mSelectedPaint);
            return true;
        }

        @Override
        protected void onDrawScheme(android.graphics.Canvas canvas, Calendar calendar, int x, int y) {
            canvas.drawCircle(x + mItemWidth / 2f, y + mItemHeight - 8, 4, mSchemePaint);
        }

        @Override
        protected void onDrawText(android.graphics.Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), x + mItemWidth / 2f, y + mTextBaseLine,
                    isSelected ? mSelectTextPaint : mCurMonthTextPaint);
        }
    }
}
