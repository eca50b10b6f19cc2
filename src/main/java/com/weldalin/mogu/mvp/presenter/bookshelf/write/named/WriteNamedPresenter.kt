/*
 * Concrete presenter for WriteNamedContract that adds nothing to its base class.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.named

class WriteNamedPresenter : WriteNamedContract.Presenter() {
}
