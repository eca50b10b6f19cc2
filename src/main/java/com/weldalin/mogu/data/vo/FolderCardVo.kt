package com.weldalin.mogu.data.vo

/**
 * 随记文件夹卡片；name 在重命名后就地更新
 */
class FolderCardVo(val id: Long, var name: String)
