package app.util6

import android.view.View
import boxes.ValueBox
import callbacks.TaggedLambda
import com.alipay.sdk.app.PayTask
import com.pelnetec.talnenia.entity.store.SearchSuggestion
import com.pelnetec.talnenia.entity.store.StoreCategoryEntity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.read.ReadNoteItem
import com.pelnetec.talnenia.ui.reader.readium.ReaderSettings
import com.pelnetec.talnenia.ui.store.AuthorDetailActivity
import app.store.LanguageEntity
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import com.pelnetec.talnenia.ui.store.StoreTask
import com.pelnetec.talnenia.ui.store.search.SearchActivity
import dialogs.NoteActionDialog
import dismiss.DismissHandler
import ui.base.ViewEventListener
import fragments.HostFragment
import fragments.ToggleListener
import homepage.HomeSection
import iteration.IteratorSource
import java.nio.ByteBuffer
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import logging.EventSinkImpl
import logging.LogContext
import logging.LogLevel
import logging.SinkProvider
import menu.MenuCallback
import menu.MenuModel
import menu.SubMenuModel
import pager.PagerSource
import payment.LoadingHandle
import placement.AxisPlacement
import popup.PopupPlacer
import runtime.StateHolder
import runtime.States
import selection.ItemSelectListener
import state.AuthorFilterType
import state.CategoryFilter
import state.SelectionAction
import state.SelectionState
import state.TtsScrollState
import state.ViewportSnapshot
import streams.ClosableSubscriber
import home.HomeTab
import tracking.StateScope
import transform.ValueMapper
import unit.PixelBounds
import unit.PixelOffset
import unit.PixelSize
import unit.ReadingDirection

/**
 * One class fills many callback roles. kind picks the role and target holds the object it works
 * on. Each method casts target to the type it needs, so calling a method on an instance of another
 * kind throws ClassCastException.
 */
class MultiTypeHolder : MenuCallback, ValueMapper, PopupPlacer, LoadingHandle,
    IteratorSource, ViewEventListener, ItemSelectListener, ToggleListener {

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

    /**
     * Kind 7 needs the 4-byte buffer used by onUpdateDigest. Every kind not listed gets the shared
     * sink that logScrollFollow expects.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> target = ByteBuffer.allocate(4)
            11 -> target = ConcurrentHashMap.newKeySet<Any>()
            16 -> target = HashSet<Any>()
            else -> target = SinkProvider.shared
        }
    }

    constructor(handler: DismissHandler) {
        kind = 9
        @Suppress("UNCHECKED_CAST")
        target = Collections.unmodifiableMap(HashMap(handler.values as HashMap<Any?, Any?>))
    }

    constructor(settings: ReaderSettings) {
        kind = 14
        target = settings
    }

    constructor(pagerState: StateHolder, layout: StateHolder, overflowState: StateHolder, source: PagerSource) {
        kind = 13
        StateScope()
        target = States.wrap(source)
    }

    fun logScrollFollow(context: LogContext, state: TtsScrollState, text: String, callback: Function1<*, *>) {
        // A disabled sink returns before any TaggedLambda is built.
        if (!(target as EventSinkImpl).enabled) {
            return
        }
        (target as EventSinkImpl).log(
            "reader.tts.scroll_follow",
            level = LogLevel.DEBUG,
            context = context,
            details = TaggedLambda(state, text, callback, 11)
        )
    }

    override fun dismissLoading() {
        (target as PayTask).dismissLoading()
    }

    override fun onCloseMenu(menu: MenuModel, allMenusAreClosing: Boolean) {
        // Closing a sub-menu closes its whole root menu first. The callback is told only when it
        // is set.
        if (menu is SubMenuModel) {
            menu.parentMenu.getRootMenu().close(false)
        }
        val callback = (target as androidx.appcompat.widget.n_2).e
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun extract(value: Any?): Any? {
        return (value as ValueBox).value
    }

    override fun calculatePosition(
        anchorBounds: PixelBounds,
        windowSize: PixelSize,
        layoutDirection: ReadingDirection,
        popupContentSize: PixelSize
    ): PixelOffset {
        // Packed offsets hold x in the high 32 bits and y in the low 32 bits.
        val offset = ((target as Function0<*>).invoke() as PixelOffset).packedValue
        val x = AxisPlacement.place(
            anchorBounds.left + (offset shr 32).toInt(),
            (popupContentSize.packedValue shr 32).toInt(),
            (windowSize.packedValue shr 32).toInt(),
            layoutDirection == ReadingDirection.Ltr
        )
        // y always passes true, so the vertical placement never depends on layout direction.
        val y = AxisPlacement.place(
            anchorBounds.top + (offset and 0xffffffffL).toInt(),
            (popupContentSize.packedValue and 0xffffffffL).toInt(),
            (windowSize.packedValue and 0xffffffffL).toInt(),
            true
        )
        // y is masked to 32 bits so a negative value does not sign-extend over x. For example, x=5
        // and y=-2 pack to 0x00000005FFFFFFFE.
        return PixelOffset((x.toLong() shl 32) or (y.toLong() and 0xffffffffL))
    }

    override fun close() {
        (target as ClosableSubscriber).close()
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
                activity.languageLabel.setText(menuItem.title)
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

    override fun iterator(): Iterator<*> {
        return (target as Iterable<*>).iterator()
    }

    override fun onSelectAllChanged(holder: MenuModel): Boolean {
        val presenter = target as androidx.appcompat.widget.n_2
        // The presenter's own menu is answered false without asking the callback.
        if (holder == presenter.c) {
            return false
        }
        val callback = presenter.e
        if (callback != null) {
            return callback.onSelectAllChanged(holder)
        }
        return false
    }

    override fun toString(): String {
        return when (kind) {
            26 -> {
                "${super.toString()}{fragment=${target as HostFragment}}"
            }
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
