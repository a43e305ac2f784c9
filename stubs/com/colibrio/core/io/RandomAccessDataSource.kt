// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.core.io

/** Bytes of a publication, read by range. */
interface RandomAccessDataSource {
    val size: Long

    /** The bytes from [start] up to, not including, [end]. */
    fun fetchChunk(start: Long, end: Long): ByteArray
}
