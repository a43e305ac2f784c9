/*
 * Checks toDrawerItems on a small tree: a chapter holding a section that has its own child, plus a
 * second section with no locator. The entries must come out depth first, and tapping one must pass
 * that exact item to the callback.
 */
package com.torberio

import com.colibrio.core.locator.SimpleLocatorData
import com.colibrio.readingsystem.base.ReaderPublicationNavigationItem
import com.torberio.locator.toDrawerItems
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawerItemsTest {

    @After
    fun stop() {
        // Stops any Koin context the test application started, so the next test can start Koin
        // again.
        stopKoin()
    }

    @Test
    fun anEntryIsFollowedByAllItsDescendantsAndATapReportsTheTappedOne() {
        val section = ReaderPublicationNavigationItem("1.1", SimpleLocatorData("c2"),
            listOf(ReaderPublicationNavigationItem("1.1.1", SimpleLocatorData("c3"))))
        val chapter = ReaderPublicationNavigationItem("1", SimpleLocatorData("c1"),
            listOf(section, ReaderPublicationNavigationItem("1.2", null)))
        val tapped = mutableListOf<String>()

        val items = chapter.toDrawerItems { tapped += it.title }

        assertEquals(listOf("1", "1.1", "1.1.1", "1.2"), items.map { it.name.text.toString() })
        items[2].onDrawerItemClickListener.onItemClick(null, 2, items[2])
        assertEquals(listOf("1.1.1"), tapped)
    }
}
