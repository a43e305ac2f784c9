// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.readingsystem.base

import com.colibrio.core.base.ColibrioResult
import com.colibrio.core.io.RandomAccessDataSource
import com.colibrio.core.locator.SimpleLocatorData
import com.colibrio.readingsystem.search.ReaderPublicationSearchResultIterator
import java.io.IOException
import java.util.zip.ZipInputStream

/** A publication document: its path in the EPUB, its title and its text without tags. */
class ReaderDocument(val href: String, val title: String, val text: String)

/** An opened EPUB, held in memory: its (X)HTML documents in zip order. */
class ReaderPublication(
    val documents: List<ReaderDocument>,
    val hasMediaOverlays: Boolean
) {
    val navigation = ReaderPublicationNavigation(listOf(
        ReaderPublicationNavigationCollection(NavigationCollectionType.TOC, null,
            documents.map { ReaderPublicationNavigationItem(it.title, SimpleLocatorData(it.href)) })
    ))

    fun search(query: String) = ReaderPublicationSearchResultIterator(documents, query)

    fun titleOf(locator: SimpleLocatorData) = documents.firstOrNull { it.href == locator.value }?.title
}

class ReadingSystemEngine internal constructor(val readerView: ReaderView) {
    val mediaPlayer = ReaderMediaPlayer(readerView)

    fun loadPublication(source: RandomAccessDataSource): ColibrioResult<ReaderPublication> = try {
        val documents = mutableListOf<ReaderDocument>()
        var hasMediaOverlays = false
        // This stub reads the whole source in one fetch and takes every .xhtml, .html or .htm
        // entry in zip order, where an EPUB reading system orders the documents by the package's
        // spine.
        ZipInputStream(source.fetchChunk(0, source.size).inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entry ->
                val name = entry.name.lowercase()
                hasMediaOverlays = hasMediaOverlays || name.endsWith(".smil")
                if (DOCUMENT.matches(name)) {
                    val html = zip.readBytes().toString(Charsets.UTF_8)
                    val title = TITLE.find(html)?.let { plainText(it.groupValues[1]) }
                    documents += ReaderDocument(entry.name, title ?: entry.name, plainText(html.replace(HEAD, "")))
                }
            }
        }
        if (documents.isEmpty()) ColibrioResult.Error(IOException("No EPUB documents found"))
        else ColibrioResult.Success(ReaderPublication(documents, hasMediaOverlays))
    } catch (e: IOException) {
        ColibrioResult.Error(e)
    }

    private companion object {
        val DOCUMENT = Regex(".*\\.(xhtml|html|htm)")
        val TITLE = Regex("<title[^>]*>(.*?)</title>", RegexOption.DOT_MATCHES_ALL)
        val HEAD = Regex("<head.*?</head>", RegexOption.DOT_MATCHES_ALL)
        val ENTITIES = mapOf("&lt;" to "<", "&gt;" to ">", "&quot;" to "\"", "&#39;" to "'", "&nbsp;" to " ", "&amp;" to "&")

        fun plainText(html: String) = ENTITIES.entries.fold(html.replace(Regex("<[^>]*>"), " ")) { text, (entity, char) ->
            text.replace(entity, char)
        }.replace(Regex("\\s+"), " ").trim()
    }
}

/** Media-overlay playback: a play/pause flag; skipping turns the reader view's pages. */
class ReaderMediaPlayer internal constructor(private val readerView: ReaderView) {
    var isPlaying = false
        private set

    /**
     * Only the flag changes here; unlike the library's player, no media-overlay audio is played.
     */
    fun play() { isPlaying = true }

    fun pause() { isPlaying = false }

    fun skipForward() = readerView.next()

    fun skipBackward() = readerView.previous()
}
