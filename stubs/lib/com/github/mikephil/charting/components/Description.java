/** Stand-in for MPAndroidChart (not served here; draws its data plainly): the chart's description (not drawn). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
