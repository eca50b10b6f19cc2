package com.weldalin.mogu.data.vo

/**
 * 释放分卷（或导入章节）时可选的目标分卷
 */
class VolumeReleaseVo(val id: Long, val name: String)
