/** Stand-in for MPAndroidChart (not served here; draws its data plainly): an axis; a minimum or maximum set here fixes the chart's range on it (the axis itself is not drawn). */
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {
    private float mAxisMinimum = Float.NaN;
    private float mAxisMaximum = Float.NaN;

    /** NaN until set: the data's own minimum is used. */
    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    /** NaN until set: the data's own maximum is used. */
    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    public void setAxisMaximum(float max) {
        mAxisMaximum = max;
    }
}
