/*
 * Backs the search result list. ArrayAdapter counts rows from labels, and row i shows label i and
 * sends the reader to locator i, so locators must be at least as long as labels.
 */
package com.torberio.locator

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import com.colibrio.core.locator.SimpleLocatorData
import com.torberio.ReaderViewModel
import com.torberio.eperpuswl.id.poltekkes.R
import com.torberio.views.ActivityListviewBinding

/** Search result rows: label i is shown, and a tap goes to locator i. */
class LocatorAdapter(
    context: Context,
    private val labels: List<String>,
    private val locators: List<SimpleLocatorData>,
    private val viewModel: ReaderViewModel
) : ArrayAdapter<String>(context, R.layout.activity_listview, labels) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.activity_listview, parent, false)
        ActivityListviewBinding.bind(row).textView.text = labels[position]
        // The listener is replaced on every bind, so a recycled row goes to its new position's
        // locator, not its old one.
        row.setOnClickListener { viewModel.goToLocator(locators[position]) }
        return row
    }
}
