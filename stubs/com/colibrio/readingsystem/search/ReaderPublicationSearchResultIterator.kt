// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.readingsystem.search

import com.colibrio.core.base.ColibrioResult
import com.colibrio.core.locator.SimpleLocatorData
import com.colibrio.readingsystem.base.ReaderDocument

/** One match: [label] is the text before it, [text] the text after it. */
class ReaderPublicationSearchResult(val label: String, val text: String, val locator: SimpleLocatorData)

/** Walks the documents in order, handing out the matches of [query] in batches. */
class ReaderPublicationSearchResultIterator internal constructor(
    private val documents: List<ReaderDocument>,
    private val query: String
) {
    private var document = 0
    private var from = 0

    suspend fun next(): ColibrioResult<List<ReaderPublicationSearchResult>> {
        if (query.isBlank()) return ColibrioResult.Error(IllegalArgumentException("Empty search query"))
        val batch = mutableListOf<ReaderPublicationSearchResult>()
        while (batch.size < BATCH_SIZE && document < documents.size) {
            val doc = documents[document]
            val at = doc.text.indexOf(query, from, ignoreCase = true)
            if (at < 0) {
                document++
                from = 0
                continue
            }
            from = at + query.length
            batch += ReaderPublicationSearchResult(
                doc.text.substring(maxOf(0, at - CONTEXT), at),
                doc.text.substring(from, minOf(doc.text.length, from + CONTEXT)),
                SimpleLocatorData(doc.href)
            )
        }
        return ColibrioResult.Success(batch)
    }

    private companion object {
        const val BATCH_SIZE = 50
        const val CONTEXT = 30
    }
}
