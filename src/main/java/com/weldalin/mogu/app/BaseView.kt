package com.weldalin.mogu.app

import com.weldalin.mogu.app.core.CoreView

/**
 * App view contract: all views of the app's presenters.
 */
interface BaseView<D> : CoreView<D>
