/*
 * Handles a click on a shelf book by launching a ShelfActionCoroutine for it on the main thread,
 * with ErrorReporter2.handler catching failures; the action code is passed to that coroutine
 * unchanged.
 */
package app.store.list

import android.view.View

import app.tts4.ErrorReporter2
import app.shelf.ShelfActionCoroutine
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Opens the given shelf book on click: action 0 from the shelf, 1 from the shelf search.
 */
class BookClickListener(
    val book: ShelfBookItemEntity,
    val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val context = v.context
                // Each click creates a new MainScope, and the view's context is read before launch
                // so the coroutine keeps it.
                MainScope().launch(ErrorReporter2.handler) {
                    ShelfActionCoroutine(action, context, book).run()
                }
            }
            else -> {
                val context = v.context
                MainScope().launch(ErrorReporter2.handler) {
                    ShelfActionCoroutine(action, context, book).run()
                }
            }
        }
    }
}
