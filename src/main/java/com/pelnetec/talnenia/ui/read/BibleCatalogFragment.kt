/*
 * Runs a three-level picker for book, chapter and verse over the reader activity's catalog list.
 * Each level is a GridView whose adapter reports clicks back through onViewEvent, which moves to
 * the next level or, at the verse level, opens the chosen link. The selections live in the
 * adapters (bookAdapter.selectedItem, chapterAdapter.selectedIndex, verseAdapter.selectedIndex),
 * so showLevel and the verse jump read them rather than the event data. onCreateView must run
 * first: it builds the adapters, fills the book list in catalog order and shows level 0. showLevel
 * also sends a title to the optional TitleChangeListener and to the host's BookCatalogFragment2.
 */
package com.pelnetec.talnenia.ui.read

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import ui.base.ViewEventListener as OnViewEventListener
import app.text3.RangeSheet
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import app.tts4.TrackedFragment
import core.CatalogNavigator
import dispatch.BackPressHolder
import v9.Logger2

/**
 * 圣经目录选择
 */
class BibleCatalogFragment: TrackedFragment(), OnViewEventListener {
    /**
     * Labels handed to the three adapters; onViewEvent compares the incoming label with these to
     * tell which grid was clicked.
     */
    private val bookLabel = "book"
    private val chapterLabel = "章"
    private val verseLabel = "节"

    /**
     * Parallel resource arrays: one position in all three describes one book, found by matching
     * book_id against a catalog entry's name.
     */
    private lateinit var bookAbbrNames: Array<String>
    private lateinit var bookNames: Array<String>
    private lateinit var bookIds: Array<String>
    private lateinit var bookAdapter: BibleBookAdapter
    private lateinit var chapterAdapter: BibleCatalogAdapter
    private lateinit var verseAdapter: BibleCatalogAdapter
    lateinit var bookGridView: GridView
    lateinit var chapterGridView: GridView
    lateinit var verseGridView: GridView
    var host: BackPressHolder? = null
    var navigator: CatalogNavigator? = null
    /**
     * 0 shows books, 1 chapters, 2 verses; only showLevel sets it.
     */
    var level = 0
        private set

    /** Told each level's title when the catalogue is hosted by BookContentsActivity. */
    private var titleChangeListener: TitleChangeListener? = null

    fun setTitleChangeListener(listener: TitleChangeListener) {
        titleChangeListener = listener
    }

    fun getCurrentLevel(): Int = level

    /** Steps back up one level; false at the book level, where back is left to the host. */
    fun handleBackPressed(): Boolean {
        if (level <= 0) return false
        showLevel(level - 1)
        return true
    }

    /**
     * Read again on every access, so it follows the activity's current list; empty when the
     * activity is not a ReaderHost.
     */
    private val catalog: List<RangeSheet>
        get() = (activity as? ReaderHost)?.let { (it as ReadiumReaderActivity).bibleRefs } ?: emptyList()

    /**
     * At the book and chapter levels the adapter has already stored the clicked item, so the event
     * only advances the level and data is not read.
     */
    override fun onViewEvent(v: View, str: String, data: Any?) {
        if (str == bookLabel) {
            showLevel(1)
        } else if (str == chapterLabel) {
            showLevel(2)
        } else if (str == verseLabel) {
            // 跳转到所选经节
            val bookIndex = bookAdapter.selectedItem?.id
            val chapterIndex = chapterAdapter.selectedIndex
            val verseIndex = verseAdapter.selectedIndex
            val bible = bookIndex?.let { catalog.getOrNull(it) }
            val chapter = bible?.chapters?.let { it.getOrNull(chapterIndex) }
            // A null chapter turns into the string "null", which does not parse, giving -1; any
            // value of 0 or less turns off the anchor rewrite below.
            val chapterNumber = chapter?.index.toString().toIntOrNull() ?: -1
            // The catalog entry's name, e.g. "1JN"; it is the same value matched against book_id
            // when the book list was built.
            val bookId = (bookIndex?.let { catalog.getOrNull(it) })?.name ?: ""
            val link = catalog[bookIndex!!].chapters[chapterIndex].values[verseIndex]
            // The verse number is the 1-based cell position, so the third verse cell gives 3
            // whatever anchor the link holds.
            val verseNumber = verseIndex + 1
            var fixedLink = link

            // 锚点不是“书卷_章_节”格式时改写为该格式，例如 "1JN_1.xhtml#2" 改为 "1JN_1.xhtml#1jn_1_2"
            val markIndex = link.indexOf("#")
            if (markIndex >= 0) {
                val verseTag = link.substring(markIndex + 1)
                // The rewrite needs all three parts. Without a '#', an empty anchor, an empty book
                // id or no chapter number, the link is opened unchanged.
                if (verseTag.isNotEmpty() && bookId.isNotEmpty() && chapterNumber > 0) {
                    val lowercaseVerseTag = verseTag.lowercase()
                    val modelVerse = "${bookId.lowercase()}_"
                    val chapterPart = "_${chapterNumber}_"
                    // Both checks ignore case. For book "1JN", chapter 3, verse 5 and link
                    // "1JN_3.xhtml#v5", "v5" does not start with "1jn_", so the link becomes
                    // "1JN_3.xhtml#1jn_3_5". Only the part after '#' is replaced.
                    if (!lowercaseVerseTag.startsWith(modelVerse) || !lowercaseVerseTag.contains(chapterPart)) {
                        val fixedVerseTag = "${bookId.lowercase()}_${chapterNumber}_${verseNumber}"
                        fixedLink = "${link.substring(0, markIndex)}#${fixedVerseTag}"
                    }
                }
            }

            Logger2.log("BibleCatalogFragment", "[BIBLE_CATALOG] verseClick book=$bookId chapter=$chapterNumber verse=$verseNumber link=$link fixedLink=$fixedLink")
            // Without a navigator nothing opens. Otherwise the reader follows the link and the
            // whole catalogue panel is hidden.
            navigator?.let {
                if (fixedLink.isNotEmpty()) {
                    (it.reader as ReadiumReaderActivity).openLink(fixedLink, "link")
                    (it.catalogFragment as BookCatalogFragment2).hideWithAnimation()
                }
            }
        }
    }

    /**
     * Hides all three grids and then shows only the target one; any level other than 1 or 2 shows
     * the book grid. Levels 1 and 2 reload their adapter from catalog each time using the stored
     * selections, so those selections must already be set.
     */
    fun showLevel(targetLevel: Int) {
        bookGridView.visibility = View.GONE
        chapterGridView.visibility = View.GONE
        verseGridView.visibility = View.GONE
        when (targetLevel) {
            1 -> {
                // go 1
                val bookId = bookAdapter.selectedItem?.id
                val chapters = ArrayList(catalog[bookId!!].chapters)
                chapterAdapter.setItems(chapters)
                chapterGridView.visibility = View.VISIBLE
            }
            2 -> {
                // go 2
                val bookId = bookAdapter.selectedItem?.id
                val chapterId = chapterAdapter.selectedIndex
                // Verse cells come from the chapter's keys, while the verse jump indexes the
                // chapter's values at the same position, so keys and values are expected to line
                // up.
                val verses = ArrayList(catalog[bookId!!].chapters[chapterId].keys)
                verseAdapter.setItems(verses)
                verseGridView.visibility = View.VISIBLE
            }
            else -> {
                bookGridView.visibility = View.VISIBLE
            }
        }
        // Set after the grids change, so handleBackPressed steps back from the level actually
        // shown.
        level = targetLevel
        // subTitle holds the full book name. Level 2 appends the chosen chapter item to it, level
        // 1 uses it alone, and level 0 sends null.
        titleChangeListener?.onTitleChanged(
            when (targetLevel) {
                2 -> "${bookAdapter.selectedItem?.subTitle}${chapterAdapter.getItem(chapterAdapter.selectedIndex)}"
                1 -> bookAdapter.selectedItem?.subTitle
                else -> null
            }
        )
        host?.let { holder ->
            val customTitle = when (targetLevel) {
                // The title names the chosen row's chapter number (Row.toString): John 3 appends "3".
                2 -> "${bookAdapter.selectedItem?.subTitle}${chapterAdapter.getItem(chapterAdapter.selectedIndex)}"
                1 -> bookAdapter.selectedItem?.subTitle
                else -> null
            }
            val parent = holder.target as BookCatalogFragment2
            // A null or empty title hides the parent's title bar. This happens at the book level,
            // or when a book's name was not found in book_id.
            if (customTitle.isNullOrEmpty()) {
                parent.showTitle(false)
            } else {
                parent.bibleTitleTextView.text = customTitle
                parent.showTitle(true)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_child_bible_catalog_layout, container, false)
        bookGridView = rootView.findViewById(R.id.child_bible_book_name_GridView)
        chapterGridView = rootView.findViewById(R.id.child_bible_chapter_GridView)
        verseGridView = rootView.findViewById(R.id.child_bible_verse_GridView)

        bookAdapter = BibleBookAdapter().apply {
            label = bookLabel
            listener = this@BibleCatalogFragment
        }
        chapterAdapter = BibleCatalogAdapter(chapterLabel).apply {
            itemListener = this@BibleCatalogFragment
        }
        verseAdapter = BibleCatalogAdapter(verseLabel).apply {
            itemListener = this@BibleCatalogFragment
        }

        bookGridView.adapter = bookAdapter
        chapterGridView.adapter = chapterAdapter
        verseGridView.adapter = verseAdapter

        // Loaded before the catalog loop below, which looks names up in them.
        bookAbbrNames = resources.getStringArray(R.array.book_abbr_name)
        bookNames = resources.getStringArray(R.array.book_name)
        bookIds = resources.getStringArray(R.array.book_id)

        val books = ArrayList<BibleIndexBean>()
        var counter = 0
        // counter is the catalog position, so a book's id later indexes catalog directly. Names
        // are matched ignoring case; an unknown name gives empty strings, but the book is still
        // listed.
        catalog.forEach { sheetData ->
            val id = sheetData.name!!
            val fullName = bookIds.indexOfFirst { it.compareTo(id, true) == 0 }.let { if (it >= 0) bookNames[it] else "" }
            val abbrName = bookIds.indexOfFirst { it.compareTo(id, true) == 0 }.let {
                if (it >= 0) {
                    bookAbbrNames[it]
                } else {
                    ""
                }
            }
            books.add(BibleIndexBean(counter, abbrName, fullName))
            counter++
        }
        bookAdapter.setItems(books)
        // Starting at level 0 also sets level and sends a null title, which hides the parent's
        // title bar.
        showLevel(0)
        return rootView
    }
}
