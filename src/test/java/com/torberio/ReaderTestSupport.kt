/*
 * Gives the reader tests their shared setup: the intent the host app would send, a local analytics
 * server, and helpers to launch ReaderActivity, drain the main looper, find views, and read the
 * drawer and the shown page. Each subclass test runs between startServer and stop. Every test
 * therefore gets a fresh server, and afterwards the analytics url property is cleared and Koin is
 * stopped.
 */
package com.torberio

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.colibrio.readingsystem.base.ColibrioReadingSystemView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem
import com.torberio.eperpuswl.id.poltekkes.R
import java.io.File
import java.net.InetAddress
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The host's part: the intent another part of the app starts the reader with. */
fun readerIntent(book: File, fileType: String): Intent {
    // The reader deletes the file it opens, so it gets a temporary copy and the sample stays in
    // place.
    val copy = File.createTempFile("book", ".epub")
    book.copyTo(copy, overwrite = true)
    // Every id is passed as a string extra; LeavingTest expects them back as numbers in the posted
    // session.
    return Intent(RuntimeEnvironment.getApplication(), ReaderActivity::class.java)
        .putExtra("uri_key", Uri.fromFile(copy))
        .putExtra("watermark", "reader-42")
        .putExtra("token", "secret-token")
        .putExtra("itemId", "7")
        .putExtra("userId", "42")
        .putExtra("clientID", "3")
        .putExtra("clientVersion", "1.0")
        .putExtra("datetime", "2026-12-12 10:00:00")
        .putExtra("deviceID", "device-1")
        .putExtra("deviceModel", "Pixel")
        .putExtra("osVersion", "15")
        .putExtra("sessionName", "session-1")
        .putExtra("fileType", fileType)
        .putExtra("bookTitle", "The Sample Book")
}

/** The drawer's rows, as the drawer's list shows them. */
@Suppress("UNCHECKED_CAST")
fun drawerAdapter(activity: Activity) = activity.findViewById<RecyclerView>(
    com.mikepenz.materialdrawer.R.id.material_drawer_recycler_view).adapter as FastAdapter<IDrawerItem<*, *>>

/** Each row's name; null for a divider. */
fun FastAdapter<IDrawerItem<*, *>>.names() = (0 until itemCount).map { (getItem(it) as? PrimaryDrawerItem)?.name?.text?.toString() }

/** An analytics server on this machine that answers every request with 200. */
fun analyticsServer(): MockWebServer = MockWebServer().apply {
    // Answers every request with a default MockResponse, which has status 200 and an empty body.
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest) = MockResponse()
    }
    // Port 0 lets the system pick a free port.
    start(InetAddress.getByName("127.0.0.1"), 0)
    // AnalyticsClient prefers this property over the url it is given, so the reader posts here.
    System.setProperty("analytics.url", url("/analytics").toString())
}

/** Starts ReaderActivity as the app does, with the analytics server on this machine. */
@RunWith(RobolectricTestRunner::class)
abstract class ReaderTestSupport {
    protected lateinit var server: MockWebServer
    protected lateinit var activity: ReaderActivity

    @Before
    fun startServer() {
        server = analyticsServer()
    }

    @After
    fun stop() {
        server.shutdown()
        System.clearProperty("analytics.url")
        // ReaderApplication starts Koin, which cannot be started twice, so it is stopped after
        // every test.
        stopKoin()
    }

    protected fun launch(
        book: String = "samples/sample.epub",
        fileType: String = "getColibrioReaderEPub"
    ): ActivityController<ReaderActivity> =
        Robolectric.buildActivity(ReaderActivity::class.java, readerIntent(File(book), fileType)).setup().also {
            activity = it.get()
            idle()
        }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun <T : View> view(id: Int): T = activity.findViewById(id)

    /** The HTML that the reading view shows now. */
    protected fun page(): String =
        shadowOf(view<ColibrioReadingSystemView>(R.id.colibrioReadingSystemView).getWebView()).lastLoadDataWithBaseURL.data
}
