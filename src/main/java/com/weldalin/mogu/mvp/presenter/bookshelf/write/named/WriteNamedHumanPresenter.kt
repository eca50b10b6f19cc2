/*
 * Concrete presenter for WriteNamedHumanContract that adds nothing to its base class.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.write.named

class WriteNamedHumanPresenter : WriteNamedHumanContract.Presenter() {
}
