/*
 * Adapts a lambda to View.OnClickListener and ignores whatever value the lambda returns.
 */
package com.weldalin.mogu.mvp.view.bookshelf.write

import android.view.View

internal class ViewClickListenerAdapter(private val function: (View) -> Any?): View.OnClickListener {
    override fun onClick(v: View) {
        function(v)
    }
}
