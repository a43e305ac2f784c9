/*
 * Drives the settings sheet, the renderer spinner, the media controls and the annotation button.
 * Each is checked through the page HTML, the labels, the slider or the toast.
 */
package com.torberio

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torberio.eperpuswl.id.poltekkes.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SettingsTest : ReaderTestSupport() {

    @Test
    fun slidersSpinnersAndNightModeRestyleThePage() {
        launch()
        shadowOf(activity).clickMenuItem(R.id.fontOptions)
        idle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(view(R.id.bottom_sheet)).state)

        // The font size and line height sliders work in tenths, so 18 gives 1.8 and 21 gives 2.1.
        // The margin sliders give pixels as they stand.
        view<SeekBar>(R.id.fontSizeSeekbar).progress = 18
        view<SeekBar>(R.id.lineHeightSeekbar).progress = 21
        view<SeekBar>(R.id.verticalMarginSeekbar).progress = 5
        view<SeekBar>(R.id.horizontalMarginSeekbar).progress = 7
        // Spinner position 3 is the monospace family.
        view<Spinner>(R.id.fontFamilySpinner).setSelection(3)
        view<CheckBox>(R.id.darkModeCheckbox).isChecked = true
        idle()

        assertEquals("Font size: 1.8", view<TextView>(R.id.fontSizeSeekBarLabel).text)
        assertEquals("Line height: 2.1", view<TextView>(R.id.lineHeightSeekBarLabel).text)
        assertEquals("Vertical margin: 5", view<TextView>(R.id.verticalMarginSeekbarLabel).text)
        assertEquals("Horizontal margin: 7", view<TextView>(R.id.horizontalMarginSeekbarLabel).text)
        assertTrue(page().contains("body{font-size:1.8em;line-height:2.1;font-family:monospace;margin:5px 7px;background:#121212"))
        // Night mode puts the same #121212 background on the page and on the view around it.
        assertEquals(Color.parseColor("#121212"), (view<View>(R.id.colibrioReadingSystemView).background as ColorDrawable).color)
    }

    @Test
    fun theRendererSpinnerChangesHowManyChaptersAPageHolds() {
        launch()
        val slider = view<SeekBar>(R.id.pageProgressionSeekbar)

        // Position 1 fits two chapters on a page, which halves four pages to two; position 2 puts
        // the whole book on one page.
        view<Spinner>(R.id.activeRendererSpinner).setSelection(1)
        idle()
        assertEquals(2, slider.max)
        assertTrue(page().contains("The River") && page().contains("The Mill") && !page().contains("The Storm"))

        view<Spinner>(R.id.activeRendererSpinner).setSelection(2)
        idle()
        assertEquals(1, slider.max)
        assertTrue(page().contains("The Morning"))
    }

    @Test
    fun mediaControlsPlayPauseAndSkip() {
        // media.epub has media overlays, so the media controls replace the page controls.
        launch(book = "samples/media.epub")
        assertEquals(View.VISIBLE, view<View>(R.id.mediaControls).visibility)
        assertEquals(View.GONE, view<View>(R.id.publicationControls).visibility)
        val play = view<ImageView>(R.id.mediaControlPlayPause)

        play.performClick()
        idle()
        // The icon shows pause while playing and play while paused.
        assertEquals(R.drawable.ic_pause, shadowOf(play.drawable).createdFromResId)
        play.performClick()
        idle()
        assertEquals(R.drawable.ic_play, shadowOf(play.drawable).createdFromResId)

        view<View>(R.id.mediaControlNext).performClick()
        idle()
        // Skipping moves between the media book's parts, labelled Listen and Again.
        assertEquals("Again", view<TextView>(R.id.pageProgressionLabel).text)
        view<View>(R.id.mediaControlPrev).performClick()
        idle()
        assertEquals("Listen", view<TextView>(R.id.pageProgressionLabel).text)
    }

    @Test
    fun theAnnotationButtonHighlightsTheShownChapter() {
        launch()
        // After turning to page 2, the button highlights the chapter shown there, and the toast
        // names that chapter.
        view<View>(R.id.nextButton).performClick()
        idle()
        assertEquals(View.VISIBLE, view<View>(R.id.annotationButton).visibility)

        view<View>(R.id.annotationButton).performClick()
        idle()

        assertTrue(page().contains("<section class=\"highlight\"><p>The Mill Inside the mill"))
        assertEquals("Highlight added: The Mill", ShadowToast.getTextOfLatestToast())
    }
}
