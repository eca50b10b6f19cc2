/** Stand-in for MPAndroidChart (not served here; draws its data plainly): finds the entry nearest a touch or a data x on a LineChart. */
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

public class ChartHighlighter<T extends LineChart> {
    protected final T mChart;

    public ChartHighlighter(T chart) {
        mChart = chart;
    }

    /** The highlight for a touch at pixel (x, y). */
    public Highlight getHighlight(float x, float y) {
        return getHighlightForX(mChart.getValueForTouchX(x), x, y);
    }

    /** The entry closest to data value xVal, over all data sets; x and y are the touch in pixels. */
    protected Highlight getHighlightForX(float xVal, float x, float y) {
        LineData data = mChart.getData();
        if (data == null) return null;
        Highlight best = null;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            Entry e = data.getDataSetByIndex(i).getEntryForXValue(xVal);
            if (e == null || (best != null && Math.abs(e.getX() - xVal) >= Math.abs(best.getX() - xVal))) continue;
            float[] px = mChart.getPixelForValues(e.getX(), e.getY());
            best = new Highlight(e.getX(), e.getY(), px[0], px[1], i);
        }
        return best;
    }
}
