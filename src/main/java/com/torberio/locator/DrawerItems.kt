package com.torberio.locator

import com.colibrio.readingsystem.base.ReaderPublicationNavigationItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem

/** This item followed by all its descendants, depth first. */
fun ReaderPublicationNavigationItem.flatten(): List<ReaderPublicationNavigationItem> =
    listOf(this) + children.flatMap { it.flatten() }

/** A drawer entry for this item and for each of its descendants, each calling [onClick] when tapped. */
fun ReaderPublicationNavigationItem.toDrawerItems(
    onClick: (ReaderPublicationNavigationItem) -> Unit
): List<PrimaryDrawerItem> = flatten().map { item ->
    PrimaryDrawerItem().withName(item.title).withOnDrawerItemClickListener { _, _, _ ->
        onClick(item)
        // Returning false leaves the click unconsumed, so the drawer still does its own handling,
        // such as closing.
        false
    }
}
