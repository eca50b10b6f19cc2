/*
 * Mutable setting property view data, tagged with the empty Vo marker interface.
 */
package com.weldalin.mogu.data.vo

class SettingPropertyVo(
    var id: Long,
    var name: String,
    var content: String
) : Vo
