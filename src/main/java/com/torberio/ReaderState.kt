package com.torberio

/** What the reader screen shows; [highlightedPositions] are the drawer positions to select. */
data class ReaderState(
    val chapterTitle: String? = null,
    val pageNumber: Int = 0,
    val totalPageCount: Int = 0,
    val hasMediaPlayback: Boolean = false,
    val isPlaying: Boolean = false,
    val showAnnotationButton: Boolean = false,
    val highlightedPositions: List<Int> = emptyList()
)
