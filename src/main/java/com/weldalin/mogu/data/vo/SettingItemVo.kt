/*
 * Mutable setting item view data, tagged with the empty Vo marker interface.
 */
package com.weldalin.mogu.data.vo

class SettingItemVo(
    var id: Long,
    var name: String,
    var intro: String
) : Vo
