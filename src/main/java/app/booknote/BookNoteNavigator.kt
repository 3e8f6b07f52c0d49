/*
 * Opens the book-note detail screen for one entity. The entity travels as a JSON string under the
 * "BookNoteCountEntity" extra, encoded with the shared ApiHolder.json, next to the step number.
 */
package app.booknote

import android.content.Context
import android.content.Intent
import app.api.ApiHolder
import com.pelnetec.talnenia.entity.BookNoteCountEntity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import kotlinx.serialization.encodeToString

object BookNoteNavigator {

    @JvmStatic
    fun start(context: Context, entity: BookNoteCountEntity, step: Int) {
        val intent = Intent(context, BookNoteDetailActivity::class.java).apply {
            // The detail screen has to decode this string with a compatible Json setup to get the
            // entity back.
            putExtra("BookNoteCountEntity", ApiHolder.json.encodeToString(entity))
            putExtra("step", step)
        }
        context.startActivity(intent)
    }
}
