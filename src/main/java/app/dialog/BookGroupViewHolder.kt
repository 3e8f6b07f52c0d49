/*
 * Binds a BookGroupRow to a list item, showing the archive's name and its item count formatted
 * through the book_group_count string. Any other data type makes the cast in bind throw
 * ClassCastException. checkView is exposed for the adapter, and bind leaves it untouched.
 */
package app.dialog

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.e2e.UiConstants
import com.pelnetec.talnenia.R
import ui.base.BaseViewHolder

class BookGroupViewHolder(parent: ViewGroup) : BaseViewHolder(parent, R.layout.item_book_group_layout) {

    private val iconView: ImageView = itemView.findViewById(R.id.item_book_group_icon_ImageView)
    private val nameView: TextView = itemView.findViewById(R.id.item_book_group_name_TextView)
    private val countView: TextView = itemView.findViewById(R.id.item_book_group_count_TextView)
    val checkView: ImageView = itemView.findViewById(R.id.item_book_group_check_ImageView)

    override fun bind(data: Any?) {
        val data = data as BookGroupRow
        val archive = data.archive
        nameView.text = archive.archiveName
        countView.text = itemView.context.getString(R.string.book_group_count, data.bookCount)
        val uiVal = UiConstants.defaultValue
    }
}
