package com.weldalin.mogu.data.vo

/**
 * 书籍卡片：预览目录标题用的书籍编号和名称
 */
class BookCardVo(val id: Long, val name: String)
