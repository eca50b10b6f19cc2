/*
 * Concrete presenter that adds nothing to the abstract WebContract presenter base.
 */
package com.weldalin.mogu.mvp.presenter.common;

public class WebPresenter extends WebContract.Presenter {
}
