/** Stand-in for MPAndroidChart (not served here; draws its data plainly): the Y axis. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
