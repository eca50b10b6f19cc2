/*
 * Empty marker interface that tags view-data classes such as setting items and properties.
 */
package com.weldalin.mogu.data.vo

interface Vo
