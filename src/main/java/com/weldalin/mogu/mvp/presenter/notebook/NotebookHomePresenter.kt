/*
 * Notebook home presenter with no behaviour beyond what its base presenter provides.
 */
package com.weldalin.mogu.mvp.presenter.notebook

class NotebookHomePresenter : NotebookHomeContract.Presenter()
