/*
 * Sits between the Colibrio engine and the reader activity. It opens a book from a file descriptor
 * source and passes navigation, style, search, highlight and media commands to the reader view or
 * the media player. Each locator change becomes a new ReaderState. The activity watches three
 * LiveData streams: state for the controls, drawerItems for the table of contents, and message for
 * short notices. setReadingSystemEngine and attach must run before open or any command, because
 * engine and readerView are lateinit and throw until they are set.
 */
package com.torberio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.colibrio.core.base.ColibrioResult
import com.colibrio.core.locator.SimpleLocatorData
import com.colibrio.readingsystem.base.FontFamily
import com.colibrio.readingsystem.base.NavigationCollectionType
import com.colibrio.readingsystem.base.ReaderPublication
import com.colibrio.readingsystem.base.ReaderPublicationNavigation
import com.colibrio.readingsystem.base.ReaderView
import com.colibrio.readingsystem.base.ReadingSystemEngine
import com.colibrio.readingsystem.search.ReaderPublicationSearchResultIterator
import com.torberio.locator.flatten
import com.torberio.views.ActivityReaderBinding

class ReaderViewModel : ViewModel() {

    /**
     * Starts from a default ReaderState, and only updateState sets it later, so updateState can
     * read the value with !!.
     */
    private val mutableState = MutableLiveData(ReaderState())
    val state: LiveData<ReaderState> = mutableState
    private val mutableDrawerItems = MutableLiveData<ReaderPublicationNavigation>()
    val drawerItems: LiveData<ReaderPublicationNavigation> = mutableDrawerItems
    private val mutableMessage = MutableLiveData<String>()
    val message: LiveData<String> = mutableMessage

    private lateinit var engine: ReadingSystemEngine
    private lateinit var readerView: ReaderView
    private var publication: ReaderPublication? = null
    private var dataSource: FileDescriptorDataSource? = null
    private var currentLocator: SimpleLocatorData? = null
    /**
     * Defaults to false, so pages are not announced until setIsAccessible supplies a check; the
     * check is asked again on every locator change.
     */
    private var isAccessible: () -> Boolean = { false }

    fun setReadingSystemEngine(engine: ReadingSystemEngine) {
        this.engine = engine
    }

    fun attach(binding: ActivityReaderBinding) {
        readerView = binding.colibrioReadingSystemView.getReadingSystemEngine().readerView
    }

    fun setIsAccessible(isAccessible: () -> Boolean) {
        this.isAccessible = isAccessible
    }

    /**
     * The source is kept even when loading fails, so clearBook still closes its file. On success
     * the drawer gets the navigation before the view gets the publication. On failure the only
     * effect is a message naming fileName and the engine's error.
     */
    fun open(source: FileDescriptorDataSource, fileName: String?) {
        dataSource = source
        when (val result = engine.loadPublication(source)) {
            is ColibrioResult.Success -> {
                publication = result.data
                mutableDrawerItems.value = result.data.navigation
                updateState { copy(hasMediaPlayback = result.data.hasMediaOverlays, showAnnotationButton = true) }
                readerView.setPublication(result.data)
            }
            is ColibrioResult.Error -> mutableMessage.value = "Cannot open $fileName: ${result.exception.message}"
        }
    }

    fun onLocatorChanged(locator: SimpleLocatorData) {
        currentLocator = locator
        // The view counts pages from 0 and the screen counts from 1, so index 2 of 4 pages shows
        // as page 3 and is announced as "Page 3 of 4".
        val page = readerView.currentPageIndex + 1
        val pageCount = readerView.pageCount
        updateState {
            copy(
                chapterTitle = publication?.titleOf(locator),
                pageNumber = page,
                totalPageCount = pageCount,
                highlightedPositions = drawerPositionsOnPage()
            )
        }
        if (isAccessible()) {
            mutableMessage.value = "Page $page of $pageCount"
        }
    }

    /** Drawer positions of the entries on the shown page, counting each collection's header and divider. */
    private fun drawerPositionsOnPage(): List<Int> {
        // position numbers every drawer row in order. Each TOC or landmarks collection adds 2 for
        // its header and divider, then one row per entry, depth first; other collection types take
        // no rows. The post-increment hands out the row's number before counting on. Only entries
        // whose locator is on the current page are kept, and an entry with no locator takes a row
        // but is never kept. Example: one TOC of four chapters with the first chapter on screen
        // gives [2].
        var position = 0
        return publication?.navigation?.collections.orEmpty()
            .filter { it.type == NavigationCollectionType.TOC || it.type == NavigationCollectionType.LANDMARKS }
            .flatMap { collection ->
                position += 2
                collection.children.flatMap { it.flatten() }.mapNotNull { item ->
                    position++.takeIf { item.locator?.let(readerView::isOnCurrentPage) == true }
                }
            }
    }

    fun goToLocator(locator: SimpleLocatorData) = readerView.goTo(locator)

    fun previous() = readerView.previous()

    fun forward() = readerView.next()

    /** Goes to page [page], counted from 1, kept within the book's pages. */
    fun seekTo(page: Int) = readerView.goToPage(page.coerceAtMost(readerView.pageCount).coerceAtLeast(1) - 1)

    /**
     * Reads isPlaying back from the player after toggling it, instead of flipping the stored flag,
     * so the state shows what the player reports.
     */
    fun play() {
        val player = engine.mediaPlayer
        if (player.isPlaying) player.pause() else player.play()
        updateState { copy(isPlaying = player.isPlaying) }
    }

    fun skip() = engine.mediaPlayer.skipForward()

    fun skipBack() = engine.mediaPlayer.skipBackward()

    fun setNightMode(nightMode: Boolean) {
        readerView.nightMode = nightMode
    }

    fun setFont(fontFamily: FontFamily?) {
        readerView.fontFamily = fontFamily
    }

    fun setRenderer(renderer: Int) {
        readerView.renderer = renderer
    }

    fun setFontSize(fontSize: Double) {
        readerView.fontSize = fontSize
    }

    fun setLineHeight(lineHeight: Double) {
        readerView.lineHeight = lineHeight
    }

    fun setVerticalMargin(margin: Int) {
        readerView.verticalMargin = margin
    }

    fun setHorizontalMargin(margin: Int) {
        readerView.horizontalMargin = margin
    }

    /** Marks [query] on the page and returns the search over the open book (none: no results). */
    fun searchBook(query: String): ReaderPublicationSearchResultIterator {
        readerView.searchMark = query
        return (publication ?: ReaderPublication(emptyList(), false)).search(query)
    }

    fun clearSearch() {
        readerView.searchMark = null
    }

    fun onAnnotationButtonClick() {
        // Does nothing before the first locator change, because until then there is no position to
        // highlight.
        val locator = currentLocator ?: return
        readerView.addHighlight(locator)
        mutableMessage.value = "Highlight added: ${publication?.titleOf(locator)}"
    }

    /** Closes the book's file; the opened publication stays in memory. */
    fun clearBook() {
        // Nulling the field turns a second call into a no-op, so the file is closed at most once.
        dataSource?.close()
        dataSource = null
    }

    private fun updateState(change: ReaderState.() -> ReaderState) {
        // LiveData.setValue must run on the main thread. The change is applied to the current
        // state, so fields it does not name keep their values.
        mutableState.value = mutableState.value!!.change()
    }
}
