/*
 * Runs a keyword search over the user's shelf and lists the hits. search() rejects a blank
 * keyword, drops a request while one is already running (the shared isSearching flag), and hides
 * the keyboard. It then runs searchShelf on the IO dispatcher and, back on the main thread, hands
 * the rows to ResultAdapter and switches between the title and list views and the no-result
 * layout. ResultAdapter draws each row as either a folder or a book. Tapping a book row goes
 * through openBook, which rebuilds a ShelfBookItemEntity and passes it to ShelfActionCoroutine.
 */
package com.pelnetec.talnenia.ui.shelf.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.library.SearchShelfByKeyword
import app.shelf.ShelfActionCoroutine
import app.store.list.SearchEditorActionListener
import app.store.list.SearchTextWatcher
import app.sync3.ShelfRepository
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.userdata.CursorMapper
import app.userdata.MultiRowFactory
import app.userdata.ShelfKeywordQuery
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.constants.ValidStatus
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import com.ralterix.lib.widget.view.CustomRecyclerView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import timber.log.Timber
import ui.toast.ToastUtils

/**
 * Searches the user's shelf: book titles, author names and folder names that contain the keyword
 * (the user database's searchShelfByKeyword query), and lists the matching books and folders.
 * Tapping a book opens it with the shelf-search source.
 */
class ShelfSearchActivity : BaseActivity() {
    /**
     * These views are bound in onCreate. When redirectIfRestricted returns true they stay unset,
     * and reading any of them then throws UninitializedPropertyAccessException.
     */
    lateinit var searchEditText: EditText
    lateinit var clearInputImageView: ImageView
    lateinit var resultRecyclerView: CustomRecyclerView
    lateinit var noResultLayout: LinearLayout
    lateinit var titleTextView: TextView
    private val resultAdapter = ResultAdapter()

    /** The keyword of the search last started; empty before the first one. */
    var keyword: String = ""
    /**
     * Set when a query starts and cleared only when its coroutine resumes on the main thread, so a
     * second request during a running query is dropped rather than queued. A failed query also
     * clears it, because the catch still yields a list.
     */
    var isSearching = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_shelf_search_layout)
        searchEditText = findViewById(R.id.search_input_EditText)
        clearInputImageView = findViewById(R.id.search_clear_input_ImageView)
        resultRecyclerView = findViewById(R.id.search_result_data_RecyclerView)
        noResultLayout = findViewById(R.id.search_no_result_Layout)
        titleTextView = findViewById(R.id.shelf_search_title_TextView)
        resultRecyclerView.layoutManager = LinearLayoutManager(this)
        resultRecyclerView.adapter = resultAdapter
        searchEditText.addTextChangedListener(SearchTextWatcher(0, this))
        searchEditText.setOnEditorActionListener(SearchEditorActionListener(this, 0))
        clearInputImageView.setOnClickListener { searchEditText.setText("") }
        findViewById<TextView>(R.id.search_cancel_TextView).setOnClickListener { finish() }
        searchEditText.requestFocus()
    }

    /**
     * Runs the search for the text in the input field; [view] is the view that asked for it (null
     * from the keyboard's search action). A blank keyword only shows a prompt.
     */
    fun search(view: View?) {
        // Trimmed, so "  ab " searches for "ab" and input of only spaces counts as blank.
        val text = searchEditText.text.toString().trim()
        if (text.isEmpty()) {
            ToastUtils.showShortToast(R.string.input_search_keyword)
            return
        }
        // The blank check comes first, so the prompt still shows while a query is running.
        if (isSearching) return
        keyword = text
        isSearching = true
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(searchEditText.windowToken, 0)
        searchEditText.clearFocus()
        // Launched in the activity's lifecycle scope, so leaving the screen cancels the coroutine
        // before it touches destroyed views.
        lifecycleScope.launch {
            val rows = try {
                // Only the database work leaves the main thread; withContext returns the rows to
                // the main dispatcher before any view changes.
                withContext(Dispatchers.IO) { searchShelf(text) }
            } catch (e: Exception) {
                Timber.e(e)
                emptyList()
            }
            isSearching = false
            resultAdapter.setRows(rows)
            // The title is formatted from the trimmed keyword and the row count; for example "ab"
            // with 3 rows passes ("ab", 3) to the string resource.
            titleTextView.text = getString(R.string.search_in_shelf_title, text, rows.size)
            titleTextView.visibility = View.VISIBLE
            // Exactly one of the list and the no-result layout is visible after each search.
            resultRecyclerView.visibility = if (rows.isEmpty()) View.GONE else View.VISIBLE
            noResultLayout.visibility = if (rows.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    /** Valid shelf books and folders matching [text], newest first; empty without a user database. */
    private fun searchShelf(text: String): List<SearchShelfByKeyword> {
        // If the first element of the config pair is not a ShelfRepository, the cast throws
        // ClassCastException, and search's catch turns that into an empty result.
        val repository = SdkInitializer.createSdkConfig().first as ShelfRepository
        // The pattern escapes each wildcard by wrapping it in brackets; for example "a*b?" becomes
        // "a[*]b[?]" and "[x" becomes "[[]x".
        return repository.query({ db ->
            val dao = db?.dao ?: return@query emptyList<SearchShelfByKeyword>()
            // The GLOB branches take the keyword with GLOB's wildcard characters escaped, so they
            // match it literally (and case-sensitively) as the LIKE branches do.
            val pattern = text.replace(Regex("[*?\\[]")) { "[" + it.value + "]" }
            @Suppress("UNCHECKED_CAST")
            ShelfKeywordQuery(
                dao, ValidStatus.Valid.value, text, pattern, MAX_RESULTS, 0L,
                CursorMapper(6, MultiRowFactory(0)),
            ).executeAsList() as List<SearchShelfByKeyword>
        }, false)
    }

    /**
     * Null strings become "" and a null progress becomes 0, so the entity never holds those nulls.
     * The action runs in the lifecycle scope, and any failure is only logged.
     */
    private fun openBook(row: SearchShelfByKeyword) {
        val item = ShelfBookItemEntity().apply {
            itemId = row.itemId ?: ""
            resourceId = row.resourceId ?: ""
            resourceName = row.resourceName ?: ""
            cover = row.cover ?: ""
            dataStatus = row.status
            syncKey = row.syncKey
            createTime = row.createTime
            lastUpdateTime = row.lastUpdateTime
            lastVisitTime = row.lastVisitTime
            uploadStatus = row.uploadStatus
            progress = row.progress ?: 0
            // Authors are parsed the same way here as in the list display, so an unreadable
            // authors value gives an empty author list.
            authorList = authorNames(row.authors)
        }
        lifecycleScope.launch {
            try {
                ShelfActionCoroutine(1, this@ShelfSearchActivity, item).run()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /** The names in an authors JSON array ([{"name": ...}, ...]); empty when there is none. */
    private fun authorNames(authors: String?): List<String> {
        if (authors.isNullOrBlank()) return emptyList()
        // Malformed JSON, a root that is not an array, or an element that is not an object throws
        // inside runCatching and empties the whole result. Elements without a "name" key are
        // skipped; for example [{"name":"A"},{"x":1}] gives ["A"].
        return runCatching {
            Json.parseToJsonElement(authors).jsonArray.mapNotNull { it.jsonObject["name"]?.jsonPrimitive?.content }
        }.getOrDefault(emptyList())
    }

    /**
     * It is an inner class so that its click handlers can call the activity's openBook and
     * authorNames.
     */
    private inner class ResultAdapter : RecyclerView.Adapter<ResultHolder>() {
        private val rows = ArrayList<SearchShelfByKeyword>()

        /**
         * The rows are copied into the adapter's own list, and notifyDataSetChanged redraws every
         * holder.
         */
        fun setRows(list: List<SearchShelfByKeyword>) {
            rows.clear()
            rows.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultHolder =
            ResultHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_holder_search_result_shelf_layout, parent, false))

        override fun onBindViewHolder(holder: ResultHolder, position: Int) {
            val row = rows[position]
            // Folder rows carry an archive id and no book; they show the folder's name and cover.
            val isFolder = row.clientArchiveId.isNotEmpty()
            holder.nameTextView.text = if (isFolder) row.archiveName ?: "" else row.resourceName ?: ""
            holder.authorTextView.text = if (isFolder) "" else authorNames(row.authors).joinToString(", ")
            // Binding the load to the holder's view lets Glide cancel an earlier load when the
            // holder is recycled; the placeholder shows until the cover arrives.
            Glide.with(holder.coverImageView)
                .load(if (isFolder) row.archiveCover else row.cover)
                .placeholder(R.drawable.ic_default_book_cover)
                .into(holder.coverImageView)
            // The listener is set on every bind because holders are reused. A folder row gets a
            // listener that does nothing, which replaces any book listener left from an earlier
            // bind.
            holder.itemView.setOnClickListener { if (!isFolder) openBook(row) }
        }
    }

    private class ResultHolder(view: View) : RecyclerView.ViewHolder(view) {
        val coverImageView: ImageView = view.findViewById(R.id.search_result_cover_ImageView)
        val nameTextView: TextView = view.findViewById(R.id.search_result_name_TextView)
        val authorTextView: TextView = view.findViewById(R.id.search_result_author_TextView)
    }

    companion object {
        /** The most rows one search lists. */
        const val MAX_RESULTS = 200L
    }
}
