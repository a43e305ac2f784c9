/*
 * Runs an e-book reading screen: it reads a book URI and session details from the launching
 * intent, opens the URI's file descriptor through ReaderViewModel, and redraws the UI from the
 * ReaderState, navigation and messages the view model publishes. User input from the bottom-sheet
 * settings, the page and media buttons, the search field and the drawer goes back to the view
 * model as calls. Four overlay text views show a watermark text, and each page change moves it to
 * the next of the four positions. Reading sessions are collected into one AnalyticsPayload and
 * posted as JSON with the intent's token. onCreate runs readIntentExtras before the other setup
 * steps and the analytics calls, because those steps read the fields it fills.
 */
package com.torberio

import android.accessibilityservice.AccessibilityServiceInfo
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torberio.eperpuswl.id.poltekkes.R
import com.torberio.locator.AnalyticsClient
import com.torberio.locator.LocatorAdapter
import com.torberio.locator.SimpleSeekBarListener
import com.torberio.locator.toDrawerItems
import com.torberio.views.ActivityListviewBinding
import com.torberio.views.ActivityReaderBinding
import com.colibrio.core.base.ColibrioResult
import com.colibrio.core.locator.SimpleLocatorData
import com.colibrio.readingsystem.base.FontFamily
import com.colibrio.readingsystem.base.NavigationCollectionType
import com.colibrio.readingsystem.base.ReaderPublicationNavigation
import com.colibrio.readingsystem.listener.OnReadingPositionChangedListener
import com.colibrio.readingsystem.search.ReaderPublicationSearchResultIterator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import java.io.File
import java.time.Duration
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Callbacks registered in onCreate keep screen state in fields and read it later. The lateinit
 * bindings and bottom-sheet behaviors are valid only once onCreate has assigned them.
 */
class ReaderActivity : AppCompatActivity() {

    private lateinit var binding: ActivityReaderBinding
    private lateinit var searchBinding : ActivityListviewBinding
    /**
     * Stays null unless setupDrawer ran, which happens when fileType is anything other than
     * "getColibrioReader". In that null case every ?. call on it does nothing.
     */
    private var drawerController: Drawer? = null
    private var bookUri: Uri? = null

    private val viewModel: ReaderViewModel by viewModel()

    /**
     * These session fields are copied from intent extras. addReadingRecord force-unwraps all of
     * them and parses itemId, clientId and userId with toInt, so it requires each extra to be
     * present, and those three must be numeric.
     */
    private var itemId: String? = ""
    private var fileType: String? = ""
    private var token: String? = ""
    private var userId: String? = ""
    private var sessionName: String? = ""
    private var dateTime: String? = ""
    private var clientId: String? = ""
    private var clientVersion: String? = ""
    private var osVersion: String? = ""
    private var deviceId: String? = ""
    private var deviceModel: String? = ""

    private var bookTitle: String? = null
    private var sourceUrl: String? = null
    private var watermarkText: String? = null

    /**
     * Holds the last page number taken from ReaderState. addReadingRecord stores it as the only
     * entry in each session's page list.
     */
    private var currentPage: Int = 0
    /**
     * lastPageNumber and watermarkStep drive the watermark rotation. Both stay null until the
     * first updateWatermark call.
     */
    private var lastPageNumber: Int? = null
    private var watermarkStep: Int? = null

    /**
     * Collects every ReadSession built so far. It is never reset, so each send includes all
     * earlier sessions.
     */
    private var analyticsPayload: AnalyticsPayload? = null
    /**
     * Stays 0.0 until recordReadDuration runs, so the session that onCreate records carries a zero
     * duration.
     */
    private var readDurationSeconds = 0.0
    private var dateReadStart: LocalDateTime? = null
    private var dateReadEnd: LocalDateTime? = null


    /**
     * These are assigned from the binding in onCreate and force-unwrapped afterwards, so watermark
     * code must only run after onCreate has set them.
     */
    private var watermarkView1: TextView? = null
    private var watermarkView2: TextView? = null
    private var watermarkView3: TextView? = null
    private var watermarkView4: TextView? = null

    private lateinit var optionBottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var searchBottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * searchLabels and searchLocators are parallel lists: index i in each describes the same hit.
     * Both are handed to LocatorAdapter together, so they must be cleared and filled in step.
     */
    private var searchLabels: MutableList<String> = mutableListOf()
    private var searchLocators: MutableList<SimpleLocatorData> = mutableListOf()
    /**
     * Holds the result iterator from the most recent search, replaced on each searchBook call.
     */
    private var searchSource: ReaderPublicationSearchResultIterator? = null

    private var analyticsClient = AnalyticsClient()


    /**
     * Registered on the reader view in setupReadingEngine. It forwards each non-null locator to
     * the view model, and when a spoken or audible feedback service is on, it posts a focus event
     * on the reading view 500 ms later.
     */
    private val positionListener = object : OnReadingPositionChangedListener {

        override fun onReadingPositionChanged(snapshot: SimpleLocatorData?) {

            snapshot?.let {
                viewModel.onLocatorChanged(it)
            }

            Log.i("", "OnReadingPositionChangedListener")

            if (isAccessibilityEnabled()) {
                binding.colibrioReadingSystemView.postDelayed({
                    sendAccessibilityFocus()
                }, 500)
            } else {
                Log.d("", "Accessibility Services are not enabled")
            }
        }

        // Sending TYPE_VIEW_FOCUSED from the reading view lets an active screen reader announce
        // the view again after the position moves.
        private fun sendAccessibilityFocus() {

            binding.colibrioReadingSystemView.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED
            )
        }
    }

    /**
     * Hands the reading engine to the view model before setupReadingEngine attaches the binding.
     * The three observers are tied to this activity's lifecycle, so they stop delivering after it
     * is destroyed.
     */
    private fun observeViewModel() {
        viewModel.setReadingSystemEngine(
            binding.colibrioReadingSystemView.getReadingSystemEngine()
        )
        viewModel.state.observe(this) { updateState(it) }
        viewModel.drawerItems.observe(this) { applyNavigation(it)  }
        viewModel.message.observe(this) { message -> showToast(message) }

    }

    private fun onAnnotationButtonClick() {
        viewModel.onAnnotationButtonClick()
    }

    /**
     * Gives the reading view two extra accessibility actions, scroll forward and scroll backward,
     * labelled as next and previous for page turning.
     */
    private val accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(
            host: View,
            info: AccessibilityNodeInfo
        ) {
            super.onInitializeAccessibilityNodeInfo(host, info)

            // Define next and previous actions with labels relevant to EPUB navigation
            val nextAction = AccessibilityNodeInfo.AccessibilityAction(
                AccessibilityNodeInfo.ACTION_SCROLL_FORWARD,
                "Go next"
            )
            val prevAction = AccessibilityNodeInfo.AccessibilityAction(
                AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD,
                "Go previous"
            )
            // Each AccessibilityAction is added to the node on top of whatever the default
            // initialization put there.
            info.addAction(nextAction)
            info.addAction(prevAction)
        }

        override fun onPopulateAccessibilityEvent(host: View, event: AccessibilityEvent) {
            super.onPopulateAccessibilityEvent(host, event)
        }

        override fun onRequestSendAccessibilityEvent(
            host: ViewGroup,
            child: View,
            event: AccessibilityEvent
        ): Boolean {
            // The super call still runs, but its answer is discarded. Returning true lets every
            // event a child asks to send go through.
            super.onRequestSendAccessibilityEvent(host, child, event)

            return true
        }
    }

    /**
     * The session fields and bookUri are read only when "uri_key" is present. Without it, bookUri
     * stays null, so setupReadingEngine opens no book.
     */
    private fun readIntentExtras() {
        Log.i("isClickable", binding.colibrioReadingSystemView.isClickable.toString())

        if (intent.hasExtra("uri_key")) {
            bookUri = intent.getParcelableExtra("uri_key")
            watermarkText = intent.getStringExtra("watermark")

            token = intent.getStringExtra("token")
            itemId = intent.getStringExtra("itemId")
            userId = intent.getStringExtra("userId")
            clientId = intent.getStringExtra("clientID")
            clientVersion = intent.getStringExtra("clientVersion")
            dateTime = intent.getStringExtra("datetime")
            deviceId = intent.getStringExtra("deviceID")
            deviceModel = intent.getStringExtra("deviceModel")
            osVersion = intent.getStringExtra("osVersion")
            sessionName = intent.getStringExtra("sessionName")
            fileType = intent.getStringExtra("fileType")
        }

        if (intent.hasExtra("bookTitle")) {
            bookTitle = intent.getStringExtra("bookTitle")
            // The title is set here when the extra exists, and onCreate assigns it again from the
            // same field.
            binding.toolbar.title = bookTitle
        }

        if (intent.hasExtra("source_url_key")) {
            sourceUrl = intent.getStringExtra("source_url_key")
        }
    }

    /**
     * An IME next or done action hides the keyboard and runs searchBook with the field's text.
     * Emptying the field resets both the search results and the list.
     */
    private fun setupSearchField() {
        val searchField = findViewById<EditText>(R.id.simple_edit_text)
        searchField.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                Log.i("ENTER PRESS", "PRESSED")
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                val searchString: String = searchField.text.toString()
                imm.hideSoftInputFromWindow(searchField.windowToken, 0)

                searchBook(searchString)
                true
            } else {
                false
            }
        }

        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // An empty field clears the view model's search and both parallel lists, then
                // rebinds the list so no stale hits stay visible.
                if (s.isNullOrEmpty()) {
                    viewModel.clearSearch()
                    searchLabels.clear()
                    searchLocators.clear()
                    refreshSearchAdapter()
                }
            }
        })
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // FLAG_SECURE stops the window from being captured in screenshots or shown on non-secure
        // displays.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )

        // Inflating the binding has to come before readIntentExtras, because that method writes to
        // binding.toolbar.
        binding = ActivityReaderBinding.inflate(layoutInflater)
        searchBinding = ActivityListviewBinding.inflate(layoutInflater)
        setContentView(binding.root)

        readIntentExtras()

        binding.toolbar.setBackgroundColor(resources.getColor(R.color.textColorPrimaryLight))
        binding.toolbar.title = bookTitle

        watermarkView1 = binding.tvWaterMark
        watermarkView2 = binding.tvWaterMarkPosition2
        watermarkView3 = binding.tvWaterMarkPosition3
        watermarkView4 = binding.tvWaterMarkPosition4

        // The two behaviors are kept so the menu, back handling and hideBottomSheets can check and
        // change each sheet's state.
        optionBottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet.scrollView)
        searchBottomSheetBehavior = BottomSheetBehavior.from(binding.searchBottomSheet.container)

        // The action bar must be set before setupViews, because setupActionBarTitle force-unwraps
        // supportActionBar.
        setSupportActionBar(binding.toolbar)
        setupViews()
        observeViewModel()
        setupReadingEngine()

        // A lambda is passed rather than a value, so the accessibility check runs again each time
        // the view model calls it.
        viewModel.setIsAccessible {
            isAccessibilityEnabled()
        }

        // Every position shows the same text. updateWatermark only decides which of the four is
        // visible.
        watermarkView1!!.text = watermarkText
        watermarkView2!!.text = watermarkText
        watermarkView3!!.text = watermarkText
        watermarkView4!!.text = watermarkText

        // Marks the start time, then records a first session with a duration of 0.0 and the
        // current page, which sendAnalytics posts right away.
        markReadStart()
        addReadingRecord()

        sendAnalytics()

        setupSearchField()
    }

    private fun hasBookUri(): Boolean {
        return bookUri != null
    }

    /**
     * Each call makes a new main-thread coroutine scope and clears the lists before launching, so
     * results from an earlier query are dropped. Only the first batch from the iterator is read.
     * Both success and error end with refreshSearchAdapter.
     */
    private fun searchBook(searchString: String) {
        val scope = CoroutineScope(Dispatchers.Main)
        // Bersihkan data lama
        searchLabels.clear()
        searchLocators.clear()

        // Jalankan pencarian di coroutine
        scope.launch {
            searchSource = viewModel.searchBook(searchString)
            // next() is called once. Any later batches the iterator could return are not requested
            // here.
            val searchResponse = searchSource!!.next()

            if (searchResponse is ColibrioResult.Success) {
                for (searchValue in searchResponse.data) {
                    // The label, query and hit text are joined with no separator. For example, "Ch
                    // 2 " + "whale" + " of the sea" becomes "Ch 2 whale of the sea".
                    searchLabels.add(searchValue.label + searchString + searchValue.text)
                    searchLocators.add(searchValue.locator)
                }
            }

            // On error the lists stay empty, so the refreshed list shows nothing.
            if (searchResponse is ColibrioResult.Error) {
                Log.e("Error", "Search Res")
            }

            refreshSearchAdapter()
        }
    }

    /**
     * A new adapter is built over the same two lists on each call. The list view then redraws from
     * their current contents.
     */
    private fun refreshSearchAdapter() {
        val adapter = LocatorAdapter(applicationContext, searchLabels, searchLocators, viewModel)
        binding.searchBottomSheet.simpleListView.adapter = adapter
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }



    /**
     * Each state emission updates progress, which can move the watermark, then the playback
     * controls, the annotation button and the drawer highlights.
     */
    private fun updateState(state: ReaderState) {
        updateProgress(state)
        updatePlaybackControls(state)
        binding.annotationButton.visibility = if (state.showAnnotationButton) View.VISIBLE else View.GONE
        applyHighlights(state.highlightedPositions)
    }

    /**
     * Rebuilds the drawer from scratch on each navigation emission. For every table-of-contents
     * and landmarks collection, it adds a disabled header and a divider, then each child's drawer
     * items. Clicking an item that has a locator sends it to goToLocator. With no drawer, nothing
     * is added.
     */
    private fun applyNavigation(navigation: ReaderPublicationNavigation) {
        // clear old items and load new ones
        drawerController?.removeAllItems()

        val collections = navigation.collections.filter {
            it.type == NavigationCollectionType.TOC || it.type == NavigationCollectionType.LANDMARKS
        }

        for (collection in collections) {
            // If a collection has no title, the header falls back to the collection type's value.
            val header = PrimaryDrawerItem()
                .withName(collection.title ?: collection.type.value)
                .withEnabled(false)
            Log.i("Drawer Item", "$header.")
            drawerController?.addItem(header)
            drawerController?.addItem(DividerDrawerItem())

            for (item in collection.children) {
                drawerController?.addItems(*item.toDrawerItems { navigationItem ->
                    Log.i("navigationItem", "$navigationItem.")
                    navigationItem.locator?.let {
                        Log.i("locator", "$it.")
                        viewModel.goToLocator(it)
                    }
                }.toTypedArray())
            }
        }
    }


    /**
     * Media controls and publication controls are mutually exclusive: exactly one of the two is
     * visible, chosen by hasMediaPlayback.
     */
    private fun updatePlaybackControls(state: ReaderState) {
        binding.bottomSheet.mediaControls.visibility = if (state.hasMediaPlayback) View.VISIBLE else View.GONE
        binding.bottomSheet.publicationControls.visibility = if (state.hasMediaPlayback) View.GONE else View.VISIBLE
        val playIcon = if (state.isPlaying) R.drawable.ic_pause else R.drawable.ic_play
        binding.bottomSheet.mediaControlPlayPause.setImageResource(playIcon)
    }

    /**
     * Clears the drawer selection, then selects each highlighted position. Passing false keeps
     * those selections from firing the items' click handlers, so highlighting does not navigate.
     */
    private fun applyHighlights(highlights: List<Int>) {
        drawerController?.deselect()

        for (position in highlights) {
            drawerController?.setSelectionAtPosition(position, false)
        }
    }

    /**
     * "getColibrioReader" gets a plain title with an up arrow and no drawer. Any other fileType,
     * including null, builds the drawer.
     */
    private fun setupViews() {
        if (fileType == "getColibrioReader") {
            setupActionBarTitle()
        } else {
            setupDrawer()
        }

        setupNavigationButtons()
        setupSettingsControls()
        binding.annotationButton.setOnClickListener { onAnnotationButtonClick() }
        setupAccessibility()
    }

    private fun setupDrawer() {

        // Multi-select lets applyHighlights keep several drawer positions selected at the same
        // time.
        drawerController = DrawerBuilder()
            .withActivity(this)
            .withToolbar(binding.toolbar)
            .withMultiSelect(true)
            .build()

    }

    /**
     * The binding is attached to the view model before the position listener is registered on the
     * engine's reader view. A book opens only when the intent supplied a URI.
     */
    private fun setupReadingEngine() {

        viewModel.attach(binding)
        binding.colibrioReadingSystemView.getReadingSystemEngine().readerView
            .addOnReadingPositionChangedListener(positionListener)

        if (hasBookUri()) {
            openBookFile()
        }
    }

    private fun openBookFile() {
        val uri = bookUri

        if (uri != null) {
            loadBookFromUri(uri)
        } else {
            Log.e("uri is null","")
        }
    }

    /**
     * Opens the URI read-only through the content resolver and passes the descriptor, wrapped as a
     * FileDescriptorDataSource, to the view model with the name from getFileName. If no descriptor
     * comes back, it only logs.
     */
    private fun loadBookFromUri(uri: Uri) {
        val descriptor = contentResolver?.openFileDescriptor(
            uri, "r"
        )

        if (descriptor != null) {
            viewModel.open(FileDescriptorDataSource(descriptor), getFileName(uri, this))
        }
        else{
            Log.e("File descriptor",": Null")
        }
    }

    /**
     * The seekbar's max is the total page count and its progress is the page number. The same page
     * number then drives the watermark rotation.
     */
    private fun updateProgress(state: ReaderState) {
        binding.bottomSheet.pageProgressionLabel.text = state.chapterTitle
        binding.bottomSheet.pageProgressionSeekbar.max = state.totalPageCount
        binding.bottomSheet.pageProgressionSeekbar.progress = state.pageNumber

        currentPage = state.pageNumber

        Log.d("Page Number", currentPage.toString())

        updateWatermark(currentPage)
    }

    /**
     * The watermark moves only when the page differs from the last one. Repeated states for the
     * same page, such as play toggles, leave it where it is. Trace: page 0 gives step 1, pages 1,
     * 2 and 3 give steps 2, 3 and 4, page 4 wraps back to 1, and page 4 again stays at 1.
     */
    private fun updateWatermark(pageNumber: Int) {
        Log.i("Show Water Mark", watermarkStep.toString())

        // Update watermarkStep only if new page
        if (lastPageNumber == null || lastPageNumber != pageNumber) {
            lastPageNumber = pageNumber

            // Cycle watermark step: 1 → 2 → 3 → 4 → 1
            watermarkStep = if (watermarkStep == null) 1 else if (watermarkStep != 4) watermarkStep!! + 1 else 1
        }

        // Every branch hides all four views first, so exactly one watermark is visible after this
        // runs.
        when (watermarkStep) {
            1 -> {
                hideWatermarks()
                watermarkView1!!.visibility = View.VISIBLE
            }
            2 -> {
                hideWatermarks()
                watermarkView2!!.visibility = View.VISIBLE
            }
            3 -> {
                hideWatermarks()
                watermarkView3!!.visibility = View.VISIBLE
            }
            4 -> {
                hideWatermarks()
                watermarkView4!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each watermark's layout space, so the other views don't
     * shift when the visible one changes.
     */
    private fun hideWatermarks() {
        watermarkView1!!.visibility = View.INVISIBLE
        watermarkView2!!.visibility = View.INVISIBLE
        watermarkView3!!.visibility = View.INVISIBLE
        watermarkView4!!.visibility = View.INVISIBLE
    }

    /**
     * As a side effect, this also sets the toolbar title color for the chosen mode. From API 23 it
     * uses Context.getColor, and below that it falls back to Resources.getColor.
     */
    private fun getThemeBackgroundColor(isNightMode: Boolean): Int {
        binding.toolbar.setTitleTextColor(
            resources.getColor(
                if (isNightMode) R.color.textColorPrimaryDark else R.color.textColorPrimaryLight
            )
        )

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getColor(if (isNightMode) R.color.darkModeBackground else android.R.color.white)
        } else {
            resources.getColor(
                if (isNightMode) R.color.darkModeBackground else android.R.color.white
            )
        }
    }

    /**
     * The reading view and its web view are both marked important for accessibility. The reading
     * view gets the delegate with page actions, while the web view gets a plain delegate with
     * default behavior.
     */
    private fun setupAccessibility() {

        binding.colibrioReadingSystemView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        binding.colibrioReadingSystemView.getWebView()?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        binding.colibrioReadingSystemView.setAccessibilityDelegate(accessibilityDelegate)

        val webView = binding.colibrioReadingSystemView.getWebView()
        webView?.setAccessibilityDelegate(object : View.AccessibilityDelegate() {})
    }

    private fun setupActionBarTitle() {
        supportActionBar!!.apply {
            title = "Reader"
            setDisplayHomeAsUpEnabled(true)
        }
    }

    private fun setupSettingsControls() {
        setupFontSizeSeekBar()
        setupLineHeightSeekBar()
        setupVerticalMarginSeekBar()
        setupHorizontalMarginSeekBar()
        setupSwitchListener()
        setupFontSpinner()
        setupRendererSpinner()
    }

    /**
     * The page seekbar seeks only when the user releases the thumb. onStopTrackingTouch sends the
     * final progress once, so dragging does not trigger a seek at every step.
     */
    private fun setupNavigationButtons() {

        binding.bottomSheet.pageProgressionSeekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // don't seek here
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                // do nothing
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (seekBar != null) {
                    viewModel.seekTo(seekBar.progress)
                }
            }
        })

        binding.bottomSheet.prevButton.setOnClickListener { onPreviousClick() }

        binding.bottomSheet.nextButton.setOnClickListener { onForwardClick() }

        binding.bottomSheet.mediaControlPlayPause.setOnClickListener { onPlayClick() }

        binding.bottomSheet.mediaControlNext.setOnClickListener { onSkipClick() }

        binding.bottomSheet.mediaControlPrev.setOnClickListener { onSkipBackClick() }
    }

    private fun onForwardClick() {
        viewModel.forward()
    }

    private fun onSkipBackClick() {
        viewModel.skipBack()
    }

    private fun setupSwitchListener() {
        // Night mode goes to the view model, and the reading view's background is set to the
        // matching color, which also recolors the toolbar title.
        binding.bottomSheet.darkModeCheckbox.setOnCheckedChangeListener { _, checked ->
            viewModel.setNightMode(checked)

            val backgroundColor = getThemeBackgroundColor(checked)
            binding.colibrioReadingSystemView.setBackgroundColor(backgroundColor)
        }
    }

    private fun setupFontSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.font_family, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.bottomSheet.fontFamilySpinner.setAdapter(adapter)

        binding.bottomSheet.fontFamilySpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Position 0, and any position outside 1 to 5, passes null. Positions 1 to 5
                // follow the order of the font_family array.
                viewModel.setFont(
                    when (position) {
                        1 -> FontFamily.SERIF
                        2 -> FontFamily.SANS_SERIF
                        3 -> FontFamily.MONOSPACE
                        4 -> FontFamily.CURSIVE
                        5 -> FontFamily.FANTASY
                        else -> null
                    }
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        })
    }

    private fun onPlayClick() {
        viewModel.play()
    }

    private fun onPreviousClick() {
        viewModel.previous()
    }

    private fun onSkipClick() {
        viewModel.skip()
    }


    private fun setupRendererSpinner() {
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.renderers, android.R.layout.simple_spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.bottomSheet.activeRendererSpinner.setAdapter(adapter)

        binding.bottomSheet.activeRendererSpinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The raw spinner position goes to the view model, so the order of the renderers
                // array must match how setRenderer reads it.
                viewModel.setRenderer(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        })
    }

    private fun setupFontSizeSeekBar() {
        // The label starts from the seekbar's current progress before the listener is attached, so
        // it is correct before the first change.
        binding.bottomSheet.fontSizeSeekBarLabel.setText(
            getString(
                R.string.font_size,
                binding.bottomSheet.fontSizeSeekbar.progress / 10.0
            )
        )

        binding.bottomSheet.fontSizeSeekbar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Progress is scaled by a tenth: 15 becomes a font size of 1.5, and 0 becomes 0.0.
                val fontSize = progress / 10.0
                viewModel.setFontSize(fontSize)
                binding.bottomSheet.fontSizeSeekBarLabel.setText(getString(R.string.font_size, fontSize))
            }
        })
    }

    private fun setupLineHeightSeekBar() {
        binding.bottomSheet.lineHeightSeekBarLabel.setText(
            getString(
                R.string.line_height,
                binding.bottomSheet.lineHeightSeekbar.progress / 10.0
            )
        )

        binding.bottomSheet.lineHeightSeekbar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // seekBar's progress X maps to line height (X / 10)
                val lineHeight = progress / 10.0
                viewModel.setLineHeight(lineHeight)
                binding.bottomSheet.lineHeightSeekBarLabel.setText(getString(R.string.line_height, lineHeight))
            }
        })
    }

    private fun setupVerticalMarginSeekBar() {
        binding.bottomSheet.verticalMarginSeekbarLabel.setText(
            getString(
                R.string.vertical_margin_label,
                binding.bottomSheet.verticalMarginSeekbar.progress
            )
        )

        binding.bottomSheet.verticalMarginSeekbar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Vertical margin uses the raw progress with no scaling. The label reads the
                // seekbar's progress, which equals the progress argument here.
                viewModel.setVerticalMargin(progress)
                binding.bottomSheet.verticalMarginSeekbarLabel.setText(
                    getString(
                        R.string.vertical_margin_label,
                        binding.bottomSheet.verticalMarginSeekbar.progress
                    )
                )
            }
        })
    }

    private fun setupHorizontalMarginSeekBar() {
        binding.bottomSheet.horizontalMarginSeekbarLabel.setText(
            getString(
                R.string.horizontal_margin_label,
                binding.bottomSheet.horizontalMarginSeekbar.progress
            )
        )

        binding.bottomSheet.horizontalMarginSeekbar.setOnSeekBarChangeListener(object : SimpleSeekBarListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Horizontal margin also passes the raw progress unscaled, and the label is
                // refreshed from the seekbar in the same way.
                viewModel.setHorizontalMargin(progress)
                binding.bottomSheet.horizontalMarginSeekbarLabel.setText(
                    getString(
                        R.string.horizontal_margin_label,
                        binding.bottomSheet.horizontalMarginSeekbar.progress
                    )
                )
            }
        })
    }

    /**
     * Returns true only when the manager is enabled and at least one enabled service gives spoken
     * or audible feedback. Otherwise it returns false.
     */
    private fun isAccessibilityEnabled(): Boolean {
        val accessibilityManager =
            getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager

        if (accessibilityManager.isEnabled) {
            if (!accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                    .isEmpty()
            ) {
                return true
            } else if (!accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_AUDIBLE)
                    .isEmpty() ||
                !accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN)
                    .isEmpty()
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Each menu choice opens its own sheet and hides the other, so at most one sheet is expanded.
     * Every branch returns false.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.fontOptions -> {
                expandBottomSheet(optionBottomSheetBehavior)
                hideBottomSheet(searchBottomSheetBehavior)
                false
            }
            R.id.searchOptions -> {
                expandBottomSheet(searchBottomSheetBehavior)
                hideBottomSheet(optionBottomSheetBehavior)
                false
            }
            else -> false
        }
    }

    /**
     * The toolbar up arrow goes through the same back handling, so open sheets are closed before
     * the screen is left.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * A back press first closes any expanded sheet. For "getColibrioReaderEPub" it also closes an
     * open drawer. Only when nothing is open does it record the read duration, send analytics and
     * finish.
     */
    override fun onBackPressed() {
        val isBottomSheetOpen = optionBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
        val isSearchSheetOpen = searchBottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED
        var isDrawerOpen = false

        if (fileType == "getColibrioReaderEPub") {
            // The drawer is checked only for this fileType, and the force-unwrap requires that
            // setupDrawer built it.
            isDrawerOpen = drawerController!!.isDrawerOpen
        }


            if (fileType == "getColibrioReaderEPub") {

                if (isBottomSheetOpen || isSearchSheetOpen || isDrawerOpen) {
                    hideBottomSheets()
                } else {
                    super.onBackPressed()
                    recordReadDuration()
                    sendAnalytics()
                    finish()
                }
            } else {
                if (isBottomSheetOpen || isSearchSheetOpen) {
                    hideBottomSheets()
                } else {
                    super.onBackPressed()
                    recordReadDuration()
                    sendAnalytics()
                    finish()
                }
            }

    }

    /**
     * Hides both sheets, and closes the drawer only for "getColibrioReaderEPub".
     */
    private fun hideBottomSheets() {
        hideBottomSheet(searchBottomSheetBehavior)
        hideBottomSheet(optionBottomSheetBehavior)
        if (fileType == "getColibrioReaderEPub") {
            drawerController!!.closeDrawer()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar
        menuInflater.inflate(R.menu.reader_menu, menu);
        return true
    }

    fun markReadStart() {
        dateReadStart = LocalDateTime.now()
    }

    /**
     * Stores the end time and takes the whole seconds between start and end. Start and end 125.7
     * seconds apart give 125.0. It then appends a session carrying that duration.
     */
    fun recordReadDuration() {
        dateReadEnd = LocalDateTime.now()

        println("dateReadStart: " +dateReadStart+", dateReadEnd: " +dateReadEnd)


        readDurationSeconds = Duration.between(dateReadStart, dateReadEnd).seconds.toDouble()


        addReadingRecord()


        println("secondsDiff: " + readDurationSeconds)
        println("readDuration: " +  readDurationSeconds)
    }


    /**
     * Each call appends one session holding the current duration, the page just read and fixed
     * values for the remaining positional fields. The first call creates the payload, and later
     * calls add to it.
     */
    private fun addReadingRecord() {
        // Create a read session object
        val readSession = ReadSession(
            readDurationSeconds,
            itemId!!.toInt(),
            0,
            "online",
            mutableListOf(currentPage),
            "Portrait",
            clientId!!.toInt(),
            clientVersion!!,
            dateTime!!,
            deviceId!!,
            deviceModel!!,
            osVersion!!,
            sessionName!!,
            userId!!.toInt()
        )
        // Initialize analyticsPayload if not already done
        if (analyticsPayload == null) {
            analyticsPayload = AnalyticsPayload(mutableListOf(readSession))
        } else {
            // Add the new session and update the existing payload
            val sessions = analyticsPayload!!.read_duration
            // The list taken from the existing payload is the same one wrapped again, so this add
            // already changes the old payload's list.
            sessions.add(readSession)
            analyticsPayload = AnalyticsPayload(sessions)
        }
    }

    /**
     * Before posting, it deletes the file at the book URI's path and clears the view model's book.
     * It then serializes the whole accumulated payload as JSON and sends it with the intent's
     * token. A null bookUri or payload throws at the force-unwrap.
     */
    private fun sendAnalytics() {
        bookUri!!.path?.let { File(it).delete() }
        viewModel.clearBook()

        val mediaType = "application/json".toMediaType()
        println("payload: " + analyticsPayload!!.toJson())
        analyticsClient.send(
            "https://ebooks.example/api/analytics",
            token.toString(),
            analyticsPayload!!.toJson().toRequestBody(mediaType)
        )
    }
}
