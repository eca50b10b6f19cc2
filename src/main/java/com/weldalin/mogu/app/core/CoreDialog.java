/*
 * Ties FDDialog to the app's CoreView and CorePresenter types and adds no behaviour.
 */
package com.weldalin.mogu.app.core;

import com.sellarel.fdroid.mvp.FDDialog;

public abstract class CoreDialog<V extends CoreView<D>, P extends CorePresenter<V, D>, D> extends FDDialog<V, P, D> {
}
