// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.readingsystem.listener

import com.colibrio.core.locator.SimpleLocatorData

fun interface OnReadingPositionChangedListener {
    fun onReadingPositionChanged(snapshot: SimpleLocatorData?)
}
