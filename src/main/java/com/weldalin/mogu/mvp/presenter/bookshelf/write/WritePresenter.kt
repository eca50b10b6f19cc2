/*
 * A concrete presenter with an empty body over its contract's base.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write

class WritePresenter : WriteContract.Presenter() {

}
