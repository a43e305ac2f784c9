package com.torberio

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.colibrio.core.io.RandomAccessDataSource
import java.io.Closeable
import java.io.FileInputStream
import java.nio.ByteBuffer

/** The reading engine's data source over an open file descriptor of the book. */
class FileDescriptorDataSource(private val descriptor: ParcelFileDescriptor) : RandomAccessDataSource, Closeable {
    /**
     * One channel serves the whole life of this source; close() closes the descriptor under it.
     */
    private val channel = FileInputStream(descriptor.fileDescriptor).channel

    override val size: Long
        get() = channel.size()

    override fun fetchChunk(start: Long, end: Long): ByteArray {
        // end is exclusive: start 100 and end 164 give a 64-byte chunk.
        val buffer = ByteBuffer.allocate((end - start).toInt())
        // Positional reads leave the channel position alone and may return fewer bytes, so loop
        // until full or end of file; bytes past the end stay zero.
        while (buffer.hasRemaining() && channel.read(buffer, start + buffer.position()) >= 0) continue
        return buffer.array()
    }

    override fun close() = descriptor.close()
}

/** The display name that the uri's provider gives, else the uri's last path segment. */
fun getFileName(uri: Uri, context: Context): String? =
    context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
        // No row means no name, so the uri's last path segment is used.
        if (it.moveToFirst()) it.getString(0) else null
    } ?: uri.lastPathSegment
