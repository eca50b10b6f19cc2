/** Stand-in for MPAndroidChart (not served here; draws its data plainly): the lines of a LineChart. */
package com.github.mikephil.charting.data;

public class LineData extends ChartData<LineDataSet> {
    public LineData(LineDataSet... dataSets) {
        super(dataSets);
    }
}
