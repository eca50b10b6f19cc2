/*
 * Declares an empty singleton object with no members.
 */
package com.weldalin.mogu.tool.util

object DrawableHelper
