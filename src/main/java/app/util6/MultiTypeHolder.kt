/*
 * Routes a list selection to one of two screens by kind: kind 19 applies a chosen language to an
 * author screen's filter, refreshes it and closes the popup, while any other kind fills a search
 * box and starts a search. The target must be the screen matching the kind, or the cast throws.
 */
package app.util6

import app.analytics.TriggerKind
import app.listener.SelectionListener
import entity.store.serializers.Bookmark as SearchSuggestion
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.store.LanguageEntity
import com.pelnetec.talnenia.ui.store.search.SearchActivity

class MultiTypeHolder : SelectionListener {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Target stays null here, so it must be set through the public field before onSelect is
     * called.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    override fun onSelect(index: Int, item: Any, tag: String) {
        when (kind) {
            19 -> {
                val menuItem = item as LanguageEntity
                val activity = target as AuthorDetailActivity
                val binding = activity.filterEntity
                binding.language = menuItem.language
                activity.languageLayout.setText(menuItem.name)
                activity.refreshData(TriggerKind.LANGUAGE)
                activity.languagePopupWindow.dismiss()
            }
            else -> {
                val holder = target as SearchActivity
                if (item is SearchSuggestion) {
                    holder.searchEditText.setText(item.note)
                    // Puts the cursor after the inserted note.
                    holder.searchEditText.setSelection(holder.searchEditText.length())
                    holder.controllerSearch(item)
                } else if (item is String) {
                    holder.searchEditText.setText(item)
                    holder.searchEditText.setSelection(item.length)
                    // A plain string searches with no suggestion attached.
                    holder.controllerSearch(null)
                }
            }
        }
    }

    /**
     * Every kind falls to the default description.
     */
    override fun toString(): String {
        return when (kind) {
            else -> {
                super.toString()
            }
        }
    }

}
