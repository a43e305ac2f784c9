/*
 * Turns pages with the buttons, the slider, a direct seek and the drawer. Each test checks the
 * chapter label, the slider position, where the watermark sits and which drawer row is selected.
 */
package com.torberio

import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torberio.eperpuswl.id.poltekkes.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.robolectric.Shadows.shadowOf

class PageTurnTest : ReaderTestSupport() {

    private fun label() = view<TextView>(R.id.pageProgressionLabel).text.toString()

    /**
     * Gives the 1-based index of the first visible watermark position, or 0 when none is visible.
     */
    private fun visibleWatermark() = listOf(R.id.tvWaterMark, R.id.tvWaterMarkPosition2, R.id.tvWaterMarkPosition3,
        R.id.tvWaterMarkPosition4).indexOfFirst { view<View>(it).visibility == View.VISIBLE } + 1

    /**
     * Sets the progress and then fires onStopTrackingTouch, as lifting a finger would, which is
     * when the reader seeks.
     */
    private fun slideTo(progress: Int) {
        val slider = view<SeekBar>(R.id.pageProgressionSeekbar)
        slider.progress = progress
        shadowOf(slider).onSeekBarChangeListener.onStopTrackingTouch(slider)
        idle()
    }

    @Test
    fun buttonsAndSliderTurnPagesAndMoveTheWatermark() {
        launch()

        view<View>(R.id.nextButton).performClick()
        idle()
        assertEquals("The Mill", label())
        assertEquals(2, view<SeekBar>(R.id.pageProgressionSeekbar).progress)
        // The watermark moves one position on each page change, whichever way the page turns: 2
        // here, 3 after the slide, 4 after going back.
        assertEquals(2, visibleWatermark())

        slideTo(4)
        assertEquals("The Morning", label())
        assertEquals(3, visibleWatermark())

        view<View>(R.id.prevButton).performClick()
        idle()
        assertEquals("The Storm", label())
        assertEquals(4, visibleWatermark())
    }

    @Test
    fun seekingOutsideTheBookStaysOnItsFirstOrLastPage() {
        launch()
        view<View>(R.id.nextButton).performClick()

        // seekTo clamps 0 up to page 1 and 99 down to the last page, 4.
        slideTo(0)
        assertEquals("The River", label())
        activity.getViewModel<ReaderViewModel>().seekTo(99)
        idle()
        assertEquals("The Morning", label())
        assertEquals(4, view<SeekBar>(R.id.pageProgressionSeekbar).progress)
    }

    @Test
    fun theDrawerListsTheContentsAndGoesToATappedEntry() {
        launch()
        val adapter = drawerAdapter(activity)
        // Rows 0 and 1 are the TOC header and its divider, so the first chapter, shown on page 1,
        // is row 2.
        assertEquals(listOf("toc", null, "The River", "The Mill", "The Storm", "The Morning"), adapter.names())
        assertEquals(false, adapter.getItem(0).isEnabled)
        assertEquals(true, adapter.getItem(2).isSelected)

        val drawerList = activity.findViewById<RecyclerView>(com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view)
        // Lays the list out so that row 4 has a view holder to click.
        drawerList.measure(0, 0)
        drawerList.layout(0, 0, 600, 2000)
        drawerList.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        idle()

        assertEquals("The Storm", label())
        assertEquals(listOf(false, true), listOf(2, 4).map { adapter.getItem(it).isSelected })
    }
}
