/** Stand-in for MPAndroidChart (not served here; draws its data plainly): the chart's legend (not drawn). */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
