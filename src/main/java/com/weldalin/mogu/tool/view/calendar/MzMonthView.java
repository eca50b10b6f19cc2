/*
 * Draws each day cell of the calendar library's month grid. onDrawScheme reads the day's first
 * scheme, sets the paint to its color, and draws a circle, a bar, or both, chosen by its
 * DayTypeStyle key, so that consecutive START, MIDDLE and STOP cells join into one band.
 * onDrawSelected paints that scheme first and the selection circle on top of it. onDrawText writes
 * the day number in every cell.
 */
package com.weldalin.mogu.tool.view.calendar;

import android.content.Context;
import android.graphics.Canvas;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.weldalin.mogu.tool.util.SizeKit;

/**
 * 自定义月视图
 */
public class MzMonthView extends MonthView {

    /**
     * Used both as the circle radius and as half the bar height, so bars (cy - mRadius to cy +
     * mRadius) are exactly as tall as the circle's diameter.
     */
    private final float mRadius = SizeKit.dp16;

    public MzMonthView(Context context) {
        super(context);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // The scheme is painted before the selection circle so the circle covers it; the method
        // then returns false.
        if (hasScheme) {
            onDrawScheme(canvas, calendar, x, y);
        }
        canvas.drawCircle(cx, cy, mRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = x + mItemWidth / 2;
        int cy = y + mItemHeight / 2;
        // Only the first scheme decides shape and color; any further schemes on the same day are
        // ignored.
        Calendar.Scheme scheme = calendar.getSchemes().get(0);
        mSchemePaint.setColor(scheme.getShcemeColor());
        // A key outside these cases draws nothing, like FUTURE, though the paint color has already
        // been changed.
        switch (scheme.getScheme()) {
            case DayTypeStyle.START:
                // 开始
                canvas.drawCircle(cx, cy, mRadius, mSchemePaint);
                // Bar from the centre to the cell's right edge; with x = 0 and mItemWidth = 100 it
                // spans 50..100, meeting the next cell's bar at 100.
                canvas.drawRect(cx, cy - mRadius, x + mItemWidth, cy + mRadius, mSchemePaint);
                break;
            case DayTypeStyle.STOP:
                // 结束
                canvas.drawCircle(cx, cy, mRadius, mSchemePaint);
                // Mirror of START: the bar runs from the left edge to the centre, closing the band
                // with a round end.
                canvas.drawRect(x, cy - mRadius, cx, cy + mRadius, mSchemePaint);
                break;
            case DayTypeStyle.MIDDLE:
                // 中间
                canvas.drawRect(x, cy - mRadius, x + mItemWidth, cy + mRadius, mSchemePaint);
                break;
            case DayTypeStyle.SINGLE:
                // 单个
                canvas.drawCircle(cx, cy, mRadius, mSchemePaint);
                break;
            case DayTypeStyle.TODAY:
                // 今天
                canvas.drawCircle(cx, cy, mRadius, mSchemePaint);
                break;
            case DayTypeStyle.FUTURE:
                // 将来
                break;
        }
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        // mTextBaseLine is an offset within a row, so y is added to place it in this cell's row;
        // selected days use mSelectTextPaint, all others mCurMonthTextPaint, whether or not they
        // have a scheme.
        float baseLineY = mTextBaseLine + y;
        int cx = x + mItemWidth / 2;
        canvas.drawText(String.valueOf(calendar.getDay()),
                cx,
                baseLineY,
                isSelected ? mSelectTextPaint : mCurMonthTextPaint);
    }
}
