package com.weldalin.mogu.mvp.presenter.bookshelf.write.setup

/** 常规设置 */
class WriteSetupGeneralPresenter : WriteSetupGeneralContract.Presenter() {

}
