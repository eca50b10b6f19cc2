/*
 * Holds up to two dial codes per row, each with a display label; Divider is a separate Vo entry
 * with no data.
 */
package com.weldalin.mogu.data.vo

import com.weldalin.mogu.data.dto.AreaCodeDtoWrap

/**
 * 区号
 */
class AreaCodeVo(
    val key: String?,
    v1: AreaCodeDtoWrap.AreaCodeDto,
    v2: AreaCodeDtoWrap.AreaCodeDto?,
) : Vo {
    val code1: String
    val name1: String
    var code2: String? = null
    var name2: String? = null

    class Divider : Vo

    /**
     * Each label is the country name followed by the code in parentheses with a plus, e.g. code 44
     * gives "... (+44)"; code2 and name2 stay null when v2 is absent.
     */
    init {
        code1 = v1.phoneCode
        name1 = "${v1.countryName} (+${v1.phoneCode})"
        if (v2 != null) {
            code2 = v2.phoneCode
            name2 = "${v2.countryName} (+${v2.phoneCode})"
        }
    }
}
