// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.core.locator

/** Points at a publication document by its path inside the EPUB. */
data class SimpleLocatorData(val value: String)
