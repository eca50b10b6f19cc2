/** Stand-in for MPAndroidChart (not served here; draws its data plainly): the X axis. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
