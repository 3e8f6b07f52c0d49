/*
 * Handles a tap on a row from one of three lists, choosing the branch by kind and casting the
 * three constructor values to that branch's types. For a note, it either hands the note to the
 * adapter's edit callback or reports the note's text range to the adapter's note listener. For a
 * product, it reports an analytics action and shows a toast when the row's check image is
 * disabled; otherwise it passes the product to the selection callback and refreshes the select-all
 * state. For a search passage, it highlights the row and finds the passage's chapter. It then
 * saves the search screen's keywords and scroll position, closes that screen, and emits a jump
 * event from a coroutine on the main thread.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.analytics.ActivityAction as EventCategory
import app.analytics.PageEvent
import app.analytics.SharedDispatchHolder
import app.chapters.SearchSentenceViewHolder
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.store.ProductActivityViewHolder
import app.store.ProductSelectAdapter
import com.pelnetec.talnenia.R
import app.entity.BookEntity
import com.pelnetec.talnenia.entity.NoteEntity
import com.pelnetec.talnenia.ui.read.search.BookSearchActivity
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.user.NoteEditActivity
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import entity.store.serializers.Bookmark
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import search.entity.Chapter
import search.entity.Passage
import textselect.TextSelectionBuilder
import ui.toast.ToastUtils

/**
 * Click listener shared by several lists; [kind] selects which one it serves.
 */
class NoteItemClickListener(
    val first: Any,
    val second: Any,
    val third: Any,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Each kind expects its own types in first, second and third. Kind 1 is a note row of the
        // reader's notes list, kind 2 a product, and any other value a search passage (the bookmark
        // kind 0, which nothing builds, is in NoteItemClickListenerPending.kt). A mismatched type throws ClassCastException.
        when (kind) {
            1 -> run {
                val noteCallback = first as NoteEntity
                val notesView = second as BookNotesView
                val currentActivity = notesView.activity
                val noteAdapter = third as BookNoteAdapter
                // Notes with the user's own text, or any non-negative pathIndex, open the editor
                // (the list reloads after a save). All other notes jump to their text range in the
                // reader; outside the reader the chapter index falls back to 0.
                if (noteCallback.noteText.isNotEmpty() || notesView.pathIndex >= 0) {
                    // The index is -1 when the adapter has no items or the note is not among them;
                    // if onEditNote is null the tap does nothing.
                    noteAdapter.onEditNote?.invoke(noteAdapter.items?.indexOf(noteCallback) ?: -1, noteCallback)
                } else {
                    val reader = currentActivity as? ReadiumReaderActivity
                    // Dropping the part after '#' lets the page path match a plain href, so
                    // "ch3.xhtml#p12" is looked up as "ch3.xhtml". A path missing from the list
                    // gives -1, not 0.
                    val pageIndex = reader?.hrefIndex()?.indexOf(noteCallback.pagePath.substringBefore('#')) ?: 0
                    noteAdapter.noteListener?.onRangeSelected(
                        noteCallback.summary,
                        pageIndex,
                        noteCallback.wordStartOffset,
                        noteCallback.wordEndOffset
                    )
                }
            }

            2 -> run {
                val favoriteHolder = first as ProductActivityViewHolder
                val productAdapter = second as ProductSelectAdapter
                val productBean = third as ProductDetailEntity
                // A disabled check image ends the tap here: the action is reported and a toast is
                // shown, and the selection is left as it was.
                if (!favoriteHolder.checkImageView.isEnabled()) {
                    SharedDispatchHolder.dispatchFactory.trackActivityAction(
                        productAdapter.libraryId,
                        EventCategory.PRODUCT_TOGGLE,
                        PageEvent.UNAVAILABLE,
                        null,
                        null
                    )
                    ToastUtils.showShortToast(R.string.the_book_you_have_brought)
                } else if (!productAdapter.editable) {
                    // In editable mode neither branch runs, so the tap has no effect.
                    productAdapter.selectionCallback?.onSelected(
                        productBean
                    )
                    val pagerAdapterListener = productAdapter.allSelectListener
                    // This runs after onSelected, so allSelected() is read once the callback has
                    // had its chance to change the selection; the full redraw then refreshes every
                    // row's check state.
                    pagerAdapterListener?.setImageSelected(productAdapter.allSelected())
                    productAdapter.notifyDataSetChanged()
                }
            }

            else -> run {
                val sentenceAdapter = first as NoteListAdapter
                val sentenceViewHolder = second as SearchSentenceViewHolder
                val cursor = third as Passage
                // The redraw moves the highlight to this row.
                sentenceAdapter.selectedPosition = sentenceViewHolder.getAdapterPosition()
                sentenceAdapter.notifyDataSetChanged()
                // The passage belongs to the last chapter listed before it
                val resultViewModel = sentenceViewHolder.host.items?.let { items ->
                    var chapter: Chapter? = null
                    // Each Chapter seen becomes the current one, and the first Passage equal to
                    // cursor returns it. For [Chapter A, p1, Chapter B, p2] with cursor p2 the
                    // result is B. If the passage is missing or no chapter comes before it, the
                    // result is null and the tap only moves the highlight.
                    for (item in items) {
                        if (item is Chapter) {
                            chapter = item
                        } else if (item is Passage && item == cursor) {
                            return@let chapter
                        }
                    }
                    null
                }
                if (resultViewModel != null) {
                    // Note entity for the selected passage
                    val searchActivity =
                        TextSelectionBuilder.buildSelection(resultViewModel, cursor)
                    // If the row's context is not a BookSearchActivity, the keywords and scroll
                    // state are not saved and nothing is closed, but the jump event is still
                    // emitted.
                    val currentActivity = sentenceViewHolder.itemView.context
                        .let { hostActivity -> hostActivity as? BookSearchActivity }
                    if (currentActivity != null) {
                        val prefs = currentActivity.bookSearchViewModel
                        val newKeywords = currentActivity.searchEditText.text.toString()
                        prefs.keywords = newKeywords
                        prefs.current.keyWords = newKeywords
                        val recyclerLayout =
                            currentActivity.resultDataRecyclerView.layoutManager
                                .let { layout -> layout as? LinearLayoutManager }
                        // Without a LinearLayoutManager, link is -1, findViewByPosition finds no
                        // view and the offset falls back to 0, so saveScrollState(-1, 0) is
                        // stored.
                        val link = recyclerLayout?.findFirstVisibleItemPosition() ?: -1
                        val transaction = recyclerLayout?.findViewByPosition(link)
                        // The decorated top is negative when the first row is partly scrolled off,
                        // for example -40 when 40 px sit above the list's top edge.
                        val scrollOffset =
                            if (recyclerLayout != null && transaction != null) recyclerLayout.getDecoratedTop(transaction) else 0
                        prefs.saveScrollState(link, scrollOffset)
                        currentActivity.finish()
                    }
                    val accessToken = resultViewModel.href
                    // The handler prints any exception thrown by emit instead of passing it to the
                    // thread's uncaught-exception handler. The chapter href and the built
                    // selection go out together as the jump target.
                    MainScope().launch(
                        CoroutineExceptionHandler { _, throwable -> throwable.printStackTrace() }
                    ) {
                        SearchJumpEvents.emit(accessToken, searchActivity)
                    }
                }
            }
        }
    }
}
