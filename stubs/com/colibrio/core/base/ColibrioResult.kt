// Stand-in for the commercial reading-system library (a renderer that no registry serves): only the
// members this app calls, written from their callers.
package com.colibrio.core.base

sealed class ColibrioResult<out T> {
    class Success<out T>(val data: T) : ColibrioResult<T>()
    class Error(val exception: Exception) : ColibrioResult<Nothing>()
}
