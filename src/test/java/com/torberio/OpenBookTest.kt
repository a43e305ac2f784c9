/*
 * Checks the first screen after the sample book opens, and the message shown when the file is not
 * an EPUB.
 */
package com.torberio

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.torberio.eperpuswl.id.poltekkes.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class OpenBookTest : ReaderTestSupport() {

    @Test
    fun opensTheBookOnItsFirstPage() {
        launch()

        assertEquals("The Sample Book", view<Toolbar>(R.id.toolbar).title)
        assertTrue(page().contains("The river ran past the mill"))
        assertEquals("The River", view<TextView>(R.id.pageProgressionLabel).text)
        val slider = view<SeekBar>(R.id.pageProgressionSeekbar)
        // The slider counts pages from 1, so the four-page sample has max 4 and starts at 1. Media
        // controls stay hidden because the sample has no media overlays.
        assertEquals(4, slider.max)
        assertEquals(1, slider.progress)
        val watermark = view<TextView>(R.id.tvWaterMark)
        assertEquals(View.VISIBLE, watermark.visibility)
        assertEquals("reader-42", watermark.text.toString())
        assertEquals(View.VISIBLE, view<View>(R.id.prevButton).visibility)
        assertEquals(View.GONE, view<View>(R.id.mediaControls).visibility)
    }

    @Test
    fun anUnreadableFileShowsAToastNamingIt() {
        val notABook = File.createTempFile("notes", ".txt").apply { writeText("plain text, not a zip") }

        launch(book = notABook.path)

        // readerIntent copies the file under a temporary .epub name, so the toast names that copy
        // rather than the notes file. Without a book the slider max stays 0.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(".epub"))
        assertEquals(0, view<SeekBar>(R.id.pageProgressionSeekbar).max)
    }
}
