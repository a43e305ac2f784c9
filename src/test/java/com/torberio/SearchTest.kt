/*
 * Searches the sample book through the search sheet. It checks the result rows, the word marked on
 * the page, the page a tapped result leads to, and what clearing the field undoes.
 */
package com.torberio

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torberio.eperpuswl.id.poltekkes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SearchTest : ReaderTestSupport() {

    /**
     * Types the word and presses done, which starts the search.
     */
    private fun search(word: String) {
        val field = view<EditText>(R.id.simple_edit_text)
        field.setText(word)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        idle()
    }

    /**
     * Builds each row through the adapter's getView; with no adapter there are no rows.
     */
    private fun results() = view<ListView>(R.id.simple_list_view).let { list ->
        (0 until (list.adapter?.count ?: 0)).map { list.adapter.getView(it, null, list) }
    }

    @Test
    fun findsTheWordAndGoesToATappedResult() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.searchOptions)
        idle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(view(R.id.search_bottom_sheet)).state)

        search("miller")

        val rows = results()
        assertEquals(3, rows.size)
        // Each row shows an excerpt of the text around the hit.
        assertEquals("r ran past the mill where the miller slept. A heron waited in the ",
            rows[0].findViewById<TextView>(R.id.textView).text)
        assertTrue(page().contains("<mark>miller</mark>"))

        rows[2].performClick()
        idle()
        assertEquals("The Morning", view<TextView>(R.id.pageProgressionLabel).text)
    }

    @Test
    fun anEmptySearchOrAClearedFieldLeavesNoResults() {
        launch()
        search("")
        assertTrue(results().isEmpty())

        search("heron")
        assertEquals(2, results().size)
        // Emptying the field is enough to drop the results and the mark, without pressing done.
        view<EditText>(R.id.simple_edit_text).setText("")
        idle()
        assertTrue(results().isEmpty())
        assertFalse(page().contains("<mark>"))
    }
}
