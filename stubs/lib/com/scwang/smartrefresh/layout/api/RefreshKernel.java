/** Stand-in for SmartRefreshLayout 1.x (not served here): what the layout offers its header. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshKernel requestDrawBackgroundFor(RefreshHeader header, int backgroundColor);
}
