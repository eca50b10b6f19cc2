/** Stand-in for MPAndroidChart (not served here; draws its data plainly): the one data set of a PieChart. */
package com.github.mikephil.charting.data;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(dataSet);
    }
}
