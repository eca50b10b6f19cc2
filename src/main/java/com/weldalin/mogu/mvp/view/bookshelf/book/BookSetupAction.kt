package com.weldalin.mogu.mvp.view.bookshelf.book

import com.weldalin.mogu.data.vo.BookVo

/**
 * 书籍设置交互协议
 */
interface BookSetupAction {
    /**
     * 要修改的书籍
     */
    val book: BookVo?
    /**
     * 修改书籍名称
     * @param name 新书籍名称
     */
    fun modifyName(name: String)

    /**
     * 修改书籍介绍
     * @param [intro] 新书籍介绍
     */
    fun modifyIntro(intro: String)
}
