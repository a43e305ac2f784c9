/*
 * Tests what the reader does around opening and leaving a book. It covers the analytics posts sent
 * on opening and on leaving, and the order in which back closes a sheet and then the drawer before
 * finishing. It also covers the screen without a drawer, a failed post, the secure window, the
 * page-turn accessibility actions and spoken page announcements. Each test launches through
 * ReaderTestSupport, whose local server records every post.
 */
package com.torberio

import android.accessibilityservice.AccessibilityServiceInfo
import android.net.Uri
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torberio.eperpuswl.id.poltekkes.R
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

class LeavingTest : ReaderTestSupport() {

    /**
     * Waits up to five seconds for the next recorded post and returns its read_duration array.
     * Each call consumes one request, and the !! fails the test if none arrives.
     */
    private fun sessions() =
        JSONObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).getJSONArray("read_duration")

    /**
     * Searches the window's views depth first for the first DrawerLayout and returns null when
     * there is none.
     */
    private fun drawerLayout(group: View = activity.window.decorView): DrawerLayout? =
        group as? DrawerLayout ?: (group as? ViewGroup)?.let { (0 until it.childCount).firstNotNullOfOrNull { i -> drawerLayout(it.getChildAt(i)) } }

    @Test
    fun openingPostsTheSessionAndDeletesTheBookFileWhichStaysReadable() {
        launch()

        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST /analytics", "${request.method} ${request.path}")
        assertEquals("Bearer secret-token", request.getHeader("Authorization"))
        val session = JSONObject(request.body.readUtf8()).getJSONArray("read_duration").getJSONObject(0)
        // The ids come from readerIntent's string extras; the session posted on opening has zero
        // duration and starts at page 0.
        assertEquals(listOf(0.0, 7, 3, 42, 0, "online", "session-1"), listOf(session.getDouble("duration"),
            session.getInt("item_id"), session.getInt("client_id"), session.getInt("user_id"),
            session.getJSONArray("pages").getInt(0), session.getString("read_mode"), session.getString("session_name")))

        // The book file given to the reader is gone, yet the next page still renders from the book
        // already open.
        assertFalse(File(activity.intent.getParcelableExtra<Uri>("uri_key")!!.path!!).exists())
        view<View>(R.id.nextButton).performClick()
        idle()
        assertTrue(page().contains("Inside the mill"))
    }

    @Test
    fun backClosesAnOpenSheetOrDrawerFirstThenSendsTheReadingTimeAndFinishes() {
        launch()
        // Consumes the post sent on opening, so the later sessions() call gets the one sent on
        // leaving.
        sessions()
        shadowOf(activity).clickMenuItem(R.id.searchOptions)
        idle()
        activity.onBackPressed()
        idle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, BottomSheetBehavior.from(view(R.id.search_bottom_sheet)).state)
        val drawer = drawerLayout()!!
        drawer.openDrawer(Gravity.START, false)
        activity.onBackPressed()
        // The drawer slides shut as it is drawn; this host draws nothing, so the slide is run here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        idle()
        assertFalse(drawer.isDrawerOpen(Gravity.START))
        // Two backs have closed the search sheet and then the drawer, and neither finished the
        // activity.
        assertFalse(activity.isFinishing)

        view<View>(R.id.nextButton).performClick()
        idle()
        activity.onBackPressed()

        assertTrue(activity.isFinishing)
        val sessions = sessions()
        // The leaving post carries both sessions, the opening one and one for page 2, and its
        // duration is a whole number.
        assertEquals(2, sessions.length())
        assertEquals(2, sessions.getJSONObject(1).getJSONArray("pages").getInt(0))
        assertEquals(0.0, sessions.getJSONObject(1).getDouble("duration") % 1, 0.0)
    }

    @Test
    fun theReaderFileTypeHasAnUpArrowInsteadOfTheDrawer() {
        // This file type gives a toolbar titled Reader with an up arrow and no drawer; navigating
        // up finishes the activity.
        launch(fileType = "getColibrioReader")
        assertEquals("Reader", activity.supportActionBar!!.title)
        assertNull(drawerLayout())

        activity.onSupportNavigateUp()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedPostIsLoggedAndTheReaderGoesOn() {
        // With the server down the post fails. Its callback runs on another thread, so the log is
        // polled for up to five seconds.
        server.shutdown()
        launch()

        val deadline = System.currentTimeMillis() + 5000
        while (ShadowLog.getLogsForTag("AnalyticsClient").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals("Analytics not sent", ShadowLog.getLogsForTag("AnalyticsClient").single().msg)
        assertEquals("The River", view<TextView>(R.id.pageProgressionLabel).text)
    }

    @Test
    fun theWindowIsSecureAndTheReadingViewOffersPageTurns() {
        launch()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)

        val info = AccessibilityNodeInfo.obtain()
        view<View>(R.id.colibrioReadingSystemView).onInitializeAccessibilityNodeInfo(info)
        val labels = info.actionList.associate { it.id to it.label }
        assertEquals("Go next", labels[AccessibilityNodeInfo.ACTION_SCROLL_FORWARD])
        assertEquals("Go previous", labels[AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD])
    }

    @Test
    fun withSpokenFeedbackOnAPageChangeIsAnnounced() {
        launch()
        view<View>(R.id.nextButton).performClick()
        idle()
        // With no spoken-feedback service enabled, the first turn, to page 2, is not announced.
        assertNull(ShadowToast.getTextOfLatestToast())

        val manager = activity.getSystemService(AccessibilityManager::class.java)
        shadowOf(manager).setEnabled(true)
        shadowOf(manager).setEnabledAccessibilityServiceList(
            listOf(AccessibilityServiceInfo().apply { feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN }))
        view<View>(R.id.nextButton).performClick()
        idle()

        // The second turn reaches page 3 of the book's 4, and the announcement appears as a toast.
        assertEquals("Page 3 of 4", ShadowToast.getTextOfLatestToast())
    }
}
