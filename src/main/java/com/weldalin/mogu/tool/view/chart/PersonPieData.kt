/*
 * Holds two counts and reports the primary count's whole-number percentage share.
 */
package com.weldalin.mogu.tool.view.chart

/**
 * 个人饼图
 */
class PersonPieData(
        val primary: Int,
        var secondary: Int,
        val title: String) {

    init {
        // Two zero counts would make the percentage 0/0, which is NaN.
        if (primary == 0 && secondary == 0) {
            secondary = 1
        }
    }

    // 占比
    fun getPercent(): Int {
        // Primary 1 and secondary 2 give 33.3, truncated to 33.
        return (primary.toFloat() / (primary + secondary) * 100).toInt()
    }
}
