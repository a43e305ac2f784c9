// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.readingsystem.base

import android.text.TextUtils
import android.webkit.WebView
import com.colibrio.core.locator.SimpleLocatorData
import com.colibrio.readingsystem.listener.OnReadingPositionChangedListener

/**
 * Lays the documents out in pages and shows the current one in its WebView, styled from the
 * options. Renderer 0 shows one document a page, 1 two, 2 all of them in one scrolled page.
 */
class ReaderView internal constructor(private val webView: WebView) {
    private val listeners = mutableListOf<OnReadingPositionChangedListener>()
    private val highlights = mutableSetOf<String>()
    private var documents = emptyList<ReaderDocument>()
    private var pages = emptyList<List<Int>>()

    var currentPageIndex = 0
        private set
    val pageCount get() = pages.size

    var fontSize = 1.0
        set(value) { field = value; render() }
    var lineHeight = 1.5
        set(value) { field = value; render() }
    var fontFamily: FontFamily? = null
        set(value) { field = value; render() }
    var verticalMargin = 20
        set(value) { field = value; render() }
    var horizontalMargin = 20
        set(value) { field = value; render() }
    var nightMode = false
        set(value) { field = value; render() }
    var searchMark: String? = null
        set(value) { field = value; render() }
    var renderer = 0
        set(value) {
            val shown = pages.getOrNull(currentPageIndex)?.first()
            field = value
            paginate()
            if (shown != null) goToPage(pages.indexOfFirst { shown in it })
        }

    fun addOnReadingPositionChangedListener(listener: OnReadingPositionChangedListener) {
        listeners += listener
    }

    fun setPublication(publication: ReaderPublication) {
        documents = publication.documents
        paginate()
        goToPage(0)
    }

    fun next() = goToPage(currentPageIndex + 1)

    fun previous() = goToPage(currentPageIndex - 1)

    fun goTo(locator: SimpleLocatorData) = goToPage(pages.indexOfFirst { isOn(it, locator) })

    /** Shows page [index], if there is one, and tells the listeners its first document. */
    fun goToPage(index: Int) {
        val page = pages.getOrNull(index) ?: return
        currentPageIndex = index
        render()
        val locator = SimpleLocatorData(documents[page.first()].href)
        listeners.forEach { it.onReadingPositionChanged(locator) }
    }

    fun isOnCurrentPage(locator: SimpleLocatorData) = pages.getOrNull(currentPageIndex)?.let { isOn(it, locator) } == true

    fun addHighlight(locator: SimpleLocatorData) {
        highlights += locator.value
        render()
    }

    private fun isOn(page: List<Int>, locator: SimpleLocatorData) = page.any { documents[it].href == locator.value }

    private fun paginate() {
        val indices = documents.indices.toList()
        // In this stub a page is one or two whole documents, or all of them at once for renderer
        // 2, and render shows only their plain text; the library's renderers instead lay each
        // document's own markup out into screen-sized pages.
        pages = if (renderer == 2) listOf(indices).filter { it.isNotEmpty() } else indices.chunked(renderer + 1)
    }

    private fun render() {
        val mark = searchMark?.takeIf { it.isNotBlank() }?.let { Regex(Regex.escape(TextUtils.htmlEncode(it)), RegexOption.IGNORE_CASE) }
        val body = pages.getOrNull(currentPageIndex).orEmpty().joinToString("") { i ->
            val doc = documents[i]
            val text = TextUtils.htmlEncode(doc.text).let { text -> mark?.replace(text) { "<mark>${it.value}</mark>" } ?: text }
            val highlight = if (doc.href in highlights) " class=\"highlight\"" else ""
            "<section$highlight><p>$text</p></section>"
        }
        val colors = if (nightMode) "background:#121212;color:#e0e0e0" else "background:#ffffff;color:#000000"
        val font = fontFamily?.let { "font-family:${it.css};" }.orEmpty()
        webView.loadDataWithBaseURL(null, "<html><head><style>body{font-size:${fontSize}em;line-height:$lineHeight;$font" +
            "margin:${verticalMargin}px ${horizontalMargin}px;$colors}.highlight{background:#fff59d;color:#000000}</style>" +
            "</head><body>$body</body></html>", "text/html", "UTF-8", null)
    }
}
