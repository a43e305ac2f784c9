// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.readingsystem.base

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.widget.FrameLayout

/** The reading view: a WebView that its engine's reader view renders pages into. */
class ColibrioReadingSystemView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val webView = WebView(context)
    private val engine = ReadingSystemEngine(ReaderView(webView))

    init {
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun getReadingSystemEngine() = engine

    fun getWebView(): WebView = webView
}
