package app.util6

import android.view.View
import com.pelnetec.talnenia.entity.store.SearchSuggestion
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.read.ReadNoteItem
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.store.LanguageEntity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.ui.store.StoreTask
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import dialogs.NoteActionDialog
import ui.base.ViewEventListener
import fragments.ToggleListener
import homepage.HomeSection
import selection.ItemSelectListener
import state.AuthorFilterType
import state.CategoryFilter
import state.SelectionAction
import state.SelectionState
import state.ViewportSnapshot
import home.HomeTab

/**
 * One class fills many callback roles. kind picks the role and target holds the object it works
 * on. Each method casts target to the type it needs, so calling a method on an instance of another
 * kind throws ClassCastException.
 */
class MultiTypeHolder : ViewEventListener, ItemSelectListener, ToggleListener {

    @JvmField
    val kind: Int

    @JvmField
    var target: Any? = null

    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * flag is ignored and target stays null until it is set.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    override fun onDeleteEnabledChanged(enabled: Boolean) {
        when (kind) {
            12 -> {
                // Kind 12 acts only when the setting turns off, and only while the section has a
                // host. The other kinds act only when it turns on.
                if (!enabled) {
                    val host = (target as HomeSection).host
                    if (host != null) {
                        val storeTabId = HomeTab.STORE.tab
                        (host as HomeMainActivity).selectTab(HomeTab.fromTab(storeTabId))
                    }
                }
            }
            else -> {
                val activity = target as ProductActiveActivity
                if (enabled) {
                    val wasSelected = activity.selectAllView.imageView.isSelected
                    activity.toggleSelectAll()
                    // The state was read before toggling, so a view that was not selected is
                    // recorded as SELECTED.
                    val filledState = if (!wasSelected) SelectionState.SELECTED else SelectionState.DESELECTED
                    val totalCount = activity.productAdapter.items.size
                    activity.trackSelection(
                        SelectionAction.SELECT_ALL,
                        filledState,
                        count = totalCount
                    )
                    activity.runSelectionTask(StoreTask(activity, 1))
                }
            }
        }
    }

    override fun onViewEvent(v: View, str: String, data: Any?) {
        // Only the "Delete" event is handled; all others are ignored.
        if (str == "Delete") {
            val dialog = target as NoteActionDialog
            dialog.deleteNote((dialog.note as ReadNoteItem).entity)
        }
    }

    override fun onMenuItemSelected(obj: Any, item: Any?, tag: String) {
        when (kind) {
            19 -> {
                val menuItem = item as LanguageEntity
                val activity = target as AuthorDetailActivity
                val binding = activity.query
                binding.language = menuItem.language
                activity.languageLabel.setText(menuItem.name)
                activity.applyFilter(AuthorFilterType.LANGUAGE)
                activity.languagePopupWindow.dismiss()
            }
            20 -> {
                val category = item as StoreCategoryEntity
                val sid = category.id
                val activity = target as NewBookListActivity
                // Choosing the category that is already current falls back to the selected primary
                // category's id, or to -1 when that item is null.
                if (sid == activity.currentCategory.id) {
                    activity.query.categoryId =
                        (activity.primaryAdapter.getItem(activity.primaryAdapter.selectedPosition) as StoreCategoryEntity?)?.id
                            ?: -1L
                } else {
                    activity.query.categoryId = category.id
                }
                activity.applyFilter(CategoryFilter.SECONDARY_CATEGORY)
                NewBookListActivity.scrollToPosition(
                    activity.categoryList,
                    activity.secondaryAdapter.selectedPosition
                )
            }
            else -> {
                val holder = target as SearchActivity
                if (item is SearchSuggestion) {
                    holder.searchInput.setText(item.keyword)
                    // Puts the cursor after the inserted text.
                    holder.searchInput.setSelection(item.keyword.length)
                    holder.search(item)
                } else if (item is String) {
                    holder.searchInput.setText(item)
                    holder.searchInput.setSelection(item.length)
                    holder.search(null)
                }
            }
        }
    }

    override fun toString(): String {
        return when (kind) {
            else -> {
                super.toString()
            }
        }
    }

    companion object {
        @JvmStatic
        fun putScrollMetrics(map: MutableMap<String, Any?>, snapshot: ViewportSnapshot) {
            val metrics = snapshot.metrics
            val pageTop = metrics.pageTop
            val head = metrics.head + pageTop
            val scrollY = metrics.scrollY
            // Head and tail are made relative to the viewport by adding pageTop and taking off
            // scrollY. For example, head 100, pageTop 400 and scrollY 300 give 200.
            map["n_head"] = head - scrollY
            map["n_tail"] = metrics.tail + pageTop - scrollY
            map["n_page_top"] = pageTop
            map["n_scroll_y"] = scrollY
            map["n_max_scroll_y"] = metrics.maxScrollY
            map["n_viewport_h"] = metrics.viewportHeight
            map["n_safe_top"] = snapshot.safeTop
            map["n_safe_bottom"] = snapshot.safeBottom
            map["b_has_previous"] = metrics.hasPrevious
            map["b_has_next"] = metrics.hasNext
        }
    }
}
