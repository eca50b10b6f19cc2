package com.weldalin.mogu.data.vo

/**
 * 释放设定分类时可选的目标分类
 */
class SettingCategoryReleaseVo(val id: Long, val name: String)
