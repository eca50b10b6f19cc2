/*
 * Concrete backup presenter that adds nothing to the contract's base.
 */
package com.weldalin.mogu.mvp.presenter.bookshelf.backup

class BookBackupPresenter : BookBackupContract.Presenter() {
}
