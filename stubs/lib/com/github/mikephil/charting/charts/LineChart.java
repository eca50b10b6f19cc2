/**
 * Stand-in for MPAndroidChart (not served here; draws its data plainly): each data set as a line (straight or
 * horizontal-bezier) through its entries inside the view-port offsets, with its fill, circles and
 * the highlight's vertical line; a tap selects the entry nearest in x. Axes, legend and
 * description are not drawn; dragging and scaling are not supported.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.ChartHighlighter;
import com.github.mikephil.charting.highlight.Highlight;

public class LineChart extends Chart<LineData> {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final ChartHighlighter<LineChart> mHighlighter = new ChartHighlighter<>(this);
    /**
     * The offsets stay at zero until setViewPortOffsets is called, so the data reaches the view's
     * edges. The library instead computes offsets from its axis labels and legend unless custom
     * offsets are set.
     */
    private final RectF mOffsets = new RectF();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public ChartHighlighter<LineChart> getHighlighter() {
        return mHighlighter;
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mOffsets.set(left, top, right, bottom);
        invalidate();
    }

    /** Dragging and scaling are not supported here. */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    /** {xMin, xMax, yMin, yMax}: the axes' fixed limits where set, else the data's (y from 0 up). */
    private float[] range() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = 0f, yMax = -Float.MAX_VALUE;
        if (mData != null) {
            for (LineDataSet set : mData.getDataSets()) {
                for (Entry e : set.getValues()) {
                    xMin = Math.min(xMin, e.getX());
                    xMax = Math.max(xMax, e.getX());
                    yMin = Math.min(yMin, e.getY());
                    yMax = Math.max(yMax, e.getY());
                }
            }
        }
        if (!Float.isNaN(mXAxis.getAxisMinimum())) xMin = mXAxis.getAxisMinimum();
        if (!Float.isNaN(mXAxis.getAxisMaximum())) xMax = mXAxis.getAxisMaximum();
        // Only the left axis's limits are read, and no space is added to the y range. The library
        // applies the right axis to sets bound to it and by default pads the y range by 10% above
        // and below.
        if (!Float.isNaN(mAxisLeft.getAxisMinimum())) yMin = mAxisLeft.getAxisMinimum();
        if (!Float.isNaN(mAxisLeft.getAxisMaximum())) yMax = mAxisLeft.getAxisMaximum();
        if (!(xMax > xMin)) xMax = xMin + 1f;
        if (!(yMax > yMin)) yMax = yMin + 1f;
        return new float[]{xMin, xMax, yMin, yMax};
    }

    private RectF content() {
        return new RectF(mOffsets.left, mOffsets.top, getWidth() - mOffsets.right, getHeight() - mOffsets.bottom);
    }

    /** The pixel position of data point (x, y). */
    public float[] getPixelForValues(float x, float y) {
        float[] r = range();
        RectF c = content();
        return new float[]{c.left + (x - r[0]) / (r[1] - r[0]) * c.width(), c.bottom - (y - r[2]) / (r[3] - r[2]) * c.height()};
    }

    /** The data x at pixel x. */
    public float getValueForTouchX(float x) {
        float[] r = range();
        RectF c = content();
        return c.width() <= 0 ? r[0] : r[0] + (x - c.left) / c.width() * (r[1] - r[0]);
    }

    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        return mHighlighter.getHighlight(x, y);
    }

    @Override
    protected void drawData(Canvas canvas) {
        RectF c = content();
        for (int i = 0; i < mData.getDataSetCount(); i++) {
            LineDataSet set = mData.getDataSetByIndex(i);
            if (set.getEntryCount() == 0) continue;
            Path line = new Path();
            float[] first = null, prev = null;
            for (Entry e : set.getValues()) {
                float[] p = getPixelForValues(e.getX(), e.getY());
                if (prev == null) {
                    line.moveTo(p[0], p[1]);
                    first = p;
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float mid = (prev[0] + p[0]) / 2f;
                    line.cubicTo(mid, prev[1], mid, p[1], p[0], p[1]);
                } else {
                    line.lineTo(p[0], p[1]);
                }
                prev = p;
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(prev[0], c.bottom);
                fill.lineTo(first[0], c.bottom);
                fill.close();
                Drawable drawable = set.getFillDrawable();
                if (drawable != null) {
                    canvas.save();
                    canvas.clipPath(fill);
                    drawable.setBounds((int) c.left, (int) c.top, (int) c.right, (int) c.bottom);
                    drawable.setAlpha(set.getFillAlpha());
                    drawable.draw(canvas);
                    canvas.restore();
                } else {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(set.getColor());
                    mPaint.setAlpha(set.getFillAlpha());
                    canvas.drawPath(fill, mPaint);
                }
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                // Circles are filled in the line's own colour and have no hole. The library draws
                // them by default in its own circle colour with a hole in the middle.
                mPaint.setStyle(Paint.Style.FILL);
                for (Entry e : set.getValues()) {
                    float[] p = getPixelForValues(e.getX(), e.getY());
                    canvas.drawCircle(p[0], p[1], 4f * mDensity, mPaint);
                }
            }
            if (mHighlighted != null && mHighlighted.getDataSetIndex() == i && set.isDrawHighlightIndicators()) {
                float x = getPixelForValues(mHighlighted.getX(), 0f)[0];
                // Only a vertical line is drawn, 1dp wide, in the set's colour. The library by
                // default also draws a horizontal line and uses its own highlight colour.
                mPaint.setStrokeWidth(mDensity);
                canvas.drawLine(x, c.top, x, c.bottom, mPaint);
            }
        }
    }
}
