/*
 * Declares an empty view interface and an abstract presenter base, both using Object as their data
 * type.
 */
package com.weldalin.mogu.mvp.presenter.common;

import com.weldalin.mogu.app.BasePresenter;
import com.weldalin.mogu.app.BaseView;

public interface WebContract {
  interface View extends BaseView<Object> {

  }

  abstract class Presenter extends BasePresenter<View, Object> {
  }
}
