/*
 * Turns two sections of store data into the flat row list a RecyclerView shows, and styles book
 * rows as rounded cards. Mutators change the source fields (titles, item lists, status messages,
 * the footer flag) and then call rebuildItems, which rewrites displayItems and calls
 * notifyDataSetChanged. displayItems is therefore current only after a rebuild. getItemViewType
 * maps each row's class to a view type, and onCreateViewHolder maps that type to a holder.
 * onBindViewHolder works out where a book row sits in its section to pick corner shapes and
 * padding, then hands the item to the holder.
 */
package app.store.list

import android.app.Activity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseViewHolder
import com.pelnetec.talnenia.R
import app.compat.AndroidUtils
import app.constants.SortOrder
import app.dispatch6.DispatchHolder
import app.tts4.SdkInitializer
import app.download2.BookItemViewHolder
import app.store.EventSink as LoadState
import java.util.ArrayList

class StoreListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A non-null primaryStatusItem replaces all of primaryItems in the first section, and
     * networkStatusItem does the same for secondaryItems.
     */
    var primaryStatusItem: MessageItem? = null
    var networkStatusItem: MessageItem? = null
    var loadState: LoadState? = null
    val displayItems = ArrayList<ListItem>()
    val primaryItems = ArrayList<ListItem>()
    val secondaryItems = ArrayList<ListItem>()
    val headerTitles = ArrayList<String>()
    /**
     * The JVM name keeps the generated setter from clashing with the setShowFooter function below.
     * Assigning showFooter directly from Kotlin therefore skips the rebuild.
     */
    @set:JvmName("assignShowFooter")
    var showFooter: Boolean = false
    var sortOption: SortOrder? = null
    var languageName: String = ""
    var languageCode: String = ""

    /**
     * Every FilterBarHolder gets this same object as its callback.
     */
    val clickListener = DispatchHolder(17, this)

    /**
     * sortOption, the language fields and showFooter keep their values through a clear.
     */
    fun clearAll() {
        primaryItems.clear()
        secondaryItems.clear()
        headerTitles.clear()
        primaryStatusItem = null
        networkStatusItem = null
        rebuildItems()
    }

    fun setShowFooter(show: Boolean) {
        if (showFooter != show) {
            showFooter = show
            rebuildItems()
        }
    }

    /**
     * The message only appears in the second section, so it stays hidden while headerTitles has
     * fewer than two entries.
     */
    fun showNoNetwork(activity: Activity) {
        val message: String = activity.getString(R.string.no_network_connect)
        val cardLayout: ItemType = ItemType.STORE_NO_NETWORK
        networkStatusItem = MessageItem(
            message = message,
            itemType = cardLayout
        )
        rebuildItems()
    }

    /**
     * Example: titles [A, B], three primary items, two secondary items and showFooter on give
     * [H(A), p1, p2, p3, H(B), EmptyAction, s1, s2]. With no titles the primary rows appear with
     * no header. Titles after the second are ignored.
     */
    fun rebuildItems() {
        displayItems.clear()
        val titles = headerTitles
        if (titles.isNotEmpty()) {
            val titleHeaderItem0: TitleHeader = TitleHeader(title = titles[0])
            displayItems.add(titleHeaderItem0)
        }
        val statusItem0: MessageItem? = primaryStatusItem
        if (statusItem0 != null) {
            displayItems.add(statusItem0)
        } else {
            val prim: List<ListItem> = primaryItems
            if (prim.isNotEmpty()) {
                displayItems.addAll(prim)
            }
        }
        if (titles.size > 1) {
            val titleHeaderItem_h2 = TitleHeader(title = titles[1])
            displayItems.add(titleHeaderItem_h2)
            if (showFooter) {
                displayItems.add(EmptyAction.INSTANCE)
            }
            networkStatusItem.let {
                if (it != null) {
                    displayItems.add(it)
                } else {
                    val sec = secondaryItems
                    if (sec.isNotEmpty()) {
                        displayItems.addAll(sec)
                    }
                }
            }
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return displayItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder2 = holder as BaseViewHolder
        val items = displayItems
        val item = items[position]
        val view = holder2.itemView
        // Only book rows (types 0, 1 and 2) get card styling. Their background is reset first
        // because a recycled view keeps the shape from its previous position.
        if (getItemViewType(position) != 3 && getItemViewType(position) != 4 && getItemViewType(position) != 5) {
            view.setBackgroundResource(0)

            // This wide padding stays on bottom and middle store-book rows. A section's first row,
            // or a section with one row, gets the card padding below instead.
            if (getItemViewType(position) == 2) {
                view.setPadding(
                    AndroidUtils.dpToPixels(24),
                    0,
                    AndroidUtils.dpToPixels(24),
                    AndroidUtils.dpToPixels(20)
                )
            }
            // Section (header index, last index) that contains this position
            val headerIdxTmp = items.indexOfFirst { it is TitleHeader && items.indexOf(it) == 0 }
            // headerIdxTmp is 0 when the list starts with a header and -1 otherwise, and
            // nextHeaderRaw is the first header after it. At most two sections are recognised.
            // Example: [H, a, b, c, H, EmptyAction, d, e] gives 0 and 4, so position 2 falls in
            // (0, 3) and position 6 in (4, 7).
            val nextHeaderRaw = items.indexOfFirst { it is TitleHeader && items.indexOf(it) > headerIdxTmp }
            // When the list does not start with a header, only rows past the next header get a
            // range. Any other row gets null and keeps the plain reset background.
            val range = if (headerIdxTmp == -1 || position <= headerIdxTmp) {
                if (nextHeaderRaw != -1 && position > nextHeaderRaw) {
                    Pair(nextHeaderRaw, items.size - 1)
                } else null
            } else {
                val endPos = if (nextHeaderRaw != -1) nextHeaderRaw - 1 else items.size - 1
                if (position <= endPos) Pair(headerIdxTmp, endPos)
                else if (nextHeaderRaw != -1 && position > nextHeaderRaw) Pair(nextHeaderRaw, items.size - 1)
                else null
            }
            range?.let {
                val (startPos, endPos) = it
                // This is the first row after the header and any filter bar, which gets the top corners.
                val lastItemPos = if (items[startPos + 1] is EmptyAction) startPos + 2 else startPos + 1

                when {
                    // A section whose only row is both first and last gets all four corners and
                    // 12dp padding on every side.
                    endPos == lastItemPos && position == lastItemPos -> {
                        if (SdkInitializer.requireSdk().settings.isLightMode()) {
                            view.setBackgroundResource(R.drawable.shape_white_conner_8dp_bg)
                        } else {
                            view.setBackgroundResource(R.drawable.shape_white_conner_8dp_bg_dark)
                        }
                        view.setPadding(
                            AndroidUtils.dpToPixels(12),
                            AndroidUtils.dpToPixels(12),
                            AndroidUtils.dpToPixels(12),
                            AndroidUtils.dpToPixels(12)
                        )
                    }

                    // The first of several rows gets the top corners and a smaller bottom padding.
                    position == lastItemPos -> {
                        if (SdkInitializer.requireSdk().settings.isLightMode()) {
                            view.setBackgroundResource(R.drawable.shape_white_conner_8dp_top_bg)
                        } else {
                            view.setBackgroundResource(R.drawable.shape_white_conner_8dp_top_bg_dark)
                        }
                        view.setPadding(
                            AndroidUtils.dpToPixels(12),
                            AndroidUtils.dpToPixels(12),
                            AndroidUtils.dpToPixels(12),
                            AndroidUtils.dpToPixels(8)
                        )
                    }

                    position == endPos -> {
                        if (SdkInitializer.requireSdk().settings.isLightMode()) {
                            view.setBackgroundResource(R.drawable.shape_white_conner_8dp_bottom_bg)
                        } else {
                            view.setBackgroundResource(R.drawable.shape_white_conner_8dp_bottom_bg_dark)
                        }
                        if (getItemViewType(position) != 2) {
                            view.setPadding(
                                AndroidUtils.dpToPixels(12),
                                AndroidUtils.dpToPixels(8),
                                AndroidUtils.dpToPixels(12),
                                AndroidUtils.dpToPixels(12)
                            )
                        }
                    }

                    // Rows strictly between the first and last get a flat fill for light or dark
                    // mode instead of a shape.
                    position > startPos && position < endPos -> {
                        if (SdkInitializer.requireSdk().settings.isLightMode()) {
                            view.setBackgroundColor(view.context.getColor(R.color.white))
                        } else {
                            view.setBackgroundColor(view.context.getColor(R.color.color_dark_1E1E1E))
                        }
                        if (getItemViewType(position) != 2) {
                            view.setPadding(
                                AndroidUtils.dpToPixels(12),
                                AndroidUtils.dpToPixels(8),
                                AndroidUtils.dpToPixels(12),
                                AndroidUtils.dpToPixels(8)
                            )
                        }
                    }
                }
            }

        }

        // An empty languageName leaves the bar's language as it was. The sort selection is passed
        // even when it is null.
        if (holder2 is FilterBarHolder) {
            val holder3 = holder2
            val sortOption0 = sortOption
            val langName = languageName
            val langCode = languageCode
            val view2 = holder3.filterBar
            if (langName.isNotEmpty()) {
                view2.setLanguage(langName, langCode)
            }
            view2.setSortSelection(sortOption0)
        }

        // Store books are bound with only their product. Every other item is bound with its
        // position.
        if (item is StoreBook && holder2 is BookItemViewHolder) {
            val product = item.product
            val holder4 = holder2
            holder4.bind(product)
        } else {
            holder2.bindWithPosition(item, position)
        }
    }

    /**
     * Every ListItem subtype needs a branch here and a matching case in onCreateViewHolder; any
     * other item throws.
     */
    override fun getItemViewType(position: Int): Int {
        val item = displayItems[position]
        return when (item) {
            is ShelfBook -> 0
            is ShelfArchive -> 1
            is StoreBook -> 2
            is TitleHeader -> 3
            is MessageItem -> 4
            is EmptyAction -> 5
            else -> throw IllegalArgumentException("unknown list item: $item")
        }
    }

    /**
     * Shelf books (type 0) use StoreViewHolder with the shelf-search layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> StoreViewHolder(parent, 0)
            1 -> ShelfArchiveViewHolder(parent)
            2 -> BookItemViewHolder(parent, 0)
            3 -> TitleHeaderHolder(parent)
            4 -> TypedCellHolder(parent, 0)
            5 -> FilterBarHolder(
                parent = parent,
                callback = clickListener
            )
            else -> throw IllegalArgumentException(
                "\u672a\u77e5\u7684\u89c6\u56fe\u7c7b\u578b\uff1a$viewType"
            )
        }
    }

    /**
     * Only existing titles can be replaced. An index at or past the size is ignored without a
     * rebuild, so titles must first be added to headerTitles directly.
     */
    fun updateTitle(index: Int, title: String) {
        val titles = headerTitles
        if (index < titles.size) {
            titles[index] = title
            rebuildItems()
        }
    }
}
