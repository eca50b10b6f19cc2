/*
 * One line-chart point: date, integer value, label text and attached payload.
 */
package com.weldalin.mogu.tool.view.chart

import org.joda.time.DateTime

class PersonLineData(
    val date: DateTime,
    val value: Int,
    val text: String,
    val data: Any
)
