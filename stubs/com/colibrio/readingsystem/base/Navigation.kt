// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.readingsystem.base

import com.colibrio.core.locator.SimpleLocatorData

enum class NavigationCollectionType(val value: String) { TOC("toc"), LANDMARKS("landmarks") }

enum class FontFamily(val css: String) {
    SERIF("serif"), SANS_SERIF("sans-serif"), MONOSPACE("monospace"), CURSIVE("cursive"), FANTASY("fantasy")
}

class ReaderPublicationNavigation(val collections: List<ReaderPublicationNavigationCollection>)

class ReaderPublicationNavigationCollection(
    val type: NavigationCollectionType,
    val title: String?,
    val children: List<ReaderPublicationNavigationItem>
)

class ReaderPublicationNavigationItem(
    val title: String,
    val locator: SimpleLocatorData?,
    val children: List<ReaderPublicationNavigationItem> = emptyList()
)
