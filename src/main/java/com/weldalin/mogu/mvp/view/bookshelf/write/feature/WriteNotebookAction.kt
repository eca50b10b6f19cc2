package com.weldalin.mogu.mvp.view.bookshelf.write.feature

/**
 * @description 创作界面笔记本接口
 */
interface WriteNotebookAction {

}
