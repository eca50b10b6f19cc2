package com.weldalin.mogu.data.vo

/**
 * The folder shown at the top of its note list; the name changes on rename.
 */
class FolderCardVo(val id: Long, var name: String)
