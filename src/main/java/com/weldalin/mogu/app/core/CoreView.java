/*
 * Marker interface that ties the app's views to FDView with the same data type D.
 */
package com.weldalin.mogu.app.core;

import com.sellarel.fdroid.mvp.FDView;

public interface CoreView<D> extends FDView<D> {
}
