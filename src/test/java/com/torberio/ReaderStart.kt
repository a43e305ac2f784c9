/*
 * Launches the reader on one book and prints the toolbar title, the page text, the chapter label,
 * the slider, the drawer entries, the visible watermark and the latest toast. It then prints every
 * analytics post the local server received. It builds its own server and cleans up itself, without
 * the ReaderTestSupport base class.
 */
package com.torberio

import android.os.Looper
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.colibrio.readingsystem.base.ColibrioReadingSystemView
import com.torberio.eperpuswl.id.poltekkes.R
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The start: does the host's part for the book given as -Dbook=PATH (ReaderActivity from its
 * intent, analytics on a MockWebServer on this machine) and prints what the screen shows.
 * Not part of the test run: mvn test -Dtest=ReaderStart -Dbook=samples/sample.epub
 */
@RunWith(RobolectricTestRunner::class)
class ReaderStart {

    @Test
    fun start() {
        // analyticsServer also points the analytics.url property at itself, so the reader posts
        // here.
        val server = analyticsServer()
        val activity = Robolectric.buildActivity(ReaderActivity::class.java,
            readerIntent(File(System.getProperty("book") ?: "samples/sample.epub"), "getColibrioReaderEPub")).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val slider = activity.findViewById<SeekBar>(R.id.pageProgressionSeekbar)
        // Text of the first visible watermark position, or null when none is visible.
        val watermark = listOf(R.id.tvWaterMark, R.id.tvWaterMarkPosition2, R.id.tvWaterMarkPosition3, R.id.tvWaterMarkPosition4)
            .map { activity.findViewById<TextView>(it) }.firstOrNull { it.visibility == View.VISIBLE }?.text
        val page = shadowOf(activity.findViewById<ColibrioReadingSystemView>(R.id.colibrioReadingSystemView).getWebView())
            .lastLoadDataWithBaseURL?.data.orEmpty()
        // Style blocks are removed first so their CSS stays out of the output. Then tags become
        // spaces and runs of whitespace collapse to one.
        println("""
            |Toolbar title:  ${activity.findViewById<Toolbar>(R.id.toolbar).title}
            |Page:           ${page.replace(Regex("<style.*?</style>|<[^>]*>"), " ").replace(Regex("\\s+"), " ").trim()}
            |Chapter label:  ${activity.findViewById<TextView>(R.id.pageProgressionLabel).text}
            |Page slider:    ${slider.progress} of ${slider.max}
            |Drawer entries: ${drawerAdapter(activity).names().filterNotNull()}
            |Watermark:      $watermark
            |Message:        ${ShadowToast.getTextOfLatestToast()}""".trimMargin())
        // Keeps taking posts until two seconds pass with none, which ends the sequence.
        generateSequence { server.takeRequest(2, TimeUnit.SECONDS) }.forEach {
            println("Analytics ${it.method} ${it.path} ${it.getHeader("Authorization")}: ${it.body.readUtf8()}")
        }
        server.shutdown()
        // Stopping Koin lets another test in the same run start the application again.
        stopKoin()
    }
}
