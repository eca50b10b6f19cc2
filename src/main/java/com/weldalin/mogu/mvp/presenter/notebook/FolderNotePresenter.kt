/*
 * Concrete presenter for FolderNoteContract; it adds no behaviour of its own.
 */
package com.weldalin.mogu.mvp.presenter.notebook

class FolderNotePresenter : FolderNoteContract.Presenter() {

}
