/*
 * Adapter for shelf rows that mixes books (view type 1) and folders (type 2), with a multi-select
 * mode and live download state. It owns a DownloadManager whose listener and progress callback are
 * set at construction and dropped in release. The activity's onDestroy triggers release through a
 * lifecycle observer. The selection lives in selectedBooks and each change is reported to
 * selectionListener; isAllSelected compares it against resourceCount, which onDataUpdated
 * recomputes. Download updates reach rows as DownloadOption payloads, which refresh only row
 * state, while a full bind also sets padding, cover width, selection and click handlers.
 */
package app.shelf

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity as p0_2
import ui.base.TypedRecyclerAdapter as BaseRecyclerAdapter
import bookmodel.DownloadProgressInfo
import com.pelnetec.talnenia.tools.download.DownloadManager
import com.pelnetec.talnenia.ui.read.PendingLinkHolder as NoteItemClickListener2
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import app.store.DownloadOption
import progress.ProgressUpdateCallback
import app.tts4.ErrorReporter2
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.shelf2.FolderGridPadding
import app.shelf.entity.BookRecord
import app.shelf.entity.ResourceType
import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import stableid.StableIdUtils
import app.compat.AndroidUtils
import entity.store.serializers.Timestamp2

class ShelfBookAdapter(private val activity: p0_2) : BaseRecyclerAdapter<BookRecord, ShelfItemViewHolder>() {

    /**
     * Each adapter has its own manager, and onCreateViewHolder hands it to every holder.
     */
    private val downloadManager: DownloadManager = DownloadManager(activity)
    /**
     * setSelectedBooks keeps this list unique by trimmed resource id, but ItemLongClickListener
     * adds to it directly.
     */
    val selectedBooks = ArrayList<ShelfBookItemEntity>()
    /**
     * While false, long presses and toggleSelectionMode have no effect.
     */
    var selectionEnabled =
        true

    // Per file id: the last progress percent shown and when its row was last redrawn
    // (DownloadStateListener throttles progress redraws with them).
    val lastProgress = HashMap<String, Int>()
    val lastUpdate = HashMap<String, Long>()


    val minIntervalMillis: Long = 100

    val minProgressDelta = 2

    /**
     * Main-thread scope combined with ErrorReporter2.errorCollector. release cancels it, which
     * stops the preparation collector launched in init.
     */
    private val scope = MainScope() + ErrorReporter2.errorCollector

    private val lifecycleObserver = object : DefaultLifecycleObserver {
        // Releases the adapter with its activity.
        override fun onDestroy(owner: LifecycleOwner) = clearResources()
    }
    /**
     * Told about every selection, edit-mode, select-all and empty-state change; release sets it to
     * null.
     */
    var selectionListener: ShelfSelectionListener? = null

    /**
     * Number of book rows in the data; isAllSelected compares the selection against it.
     */
    var resourceCount: Int = 0
    // 是否进入多选模式
    @JvmField
    var isSelecting: Boolean =
        false
    @JvmField
    var isGridLayout: Boolean =
        false
    /**
     * Cover width in grid layout; 0 leaves the grid cover width unchanged.
     */
    var itemWidth: Int = 0
    /** Set by the home shelf: what opening a row does (the view model opens the book or folder). */
    var onBookClick: ((BookRecord) -> Unit)? = null
    /** True when the adapter lists the books of one folder (FolderBookListActivity sets it). */
    var inFolder: Boolean = false

    init {
        val listener = DownloadStateListener(0, this)
        activity.lifecycle.addObserver(lifecycleObserver)
        // Redraws the rows whenever files start or finish preparing, so their PREPARING state shows.
        scope.launch { DownloadManager.preparationUpdater.meteredFlow.collect { notifyDataSetChanged() } }
        downloadManager.setListener(listener)
        downloadManager.progressCallback = ProgressUpdateCallback(11, this)
        // Stable ids let RecyclerView keep rows matched across notifyDataSetChanged; getItemId
        // supplies them.
        setHasStableIds(true)
    }

    /**
     * Replaces the selection, dropping blank ids and keeping the first entry for a repeated
     * trimmed resource id, in input order. For example, ids " a", "a" and "" leave only the first
     * book. It then reports select-all state and the selection and redraws all rows.
     */
    fun setSelectedBooks(list: List<ShelfBookItemEntity>) {
        selectedBooks.clear()
        val map: MutableMap<String, ShelfBookItemEntity> = LinkedHashMap()
        for (entity in list) {
            val id = entity.resourceId.trim()
            if (id.isNotEmpty() && !map.containsKey(id)) {
                map[id] = entity
            }
        }
        selectedBooks.addAll(map.values)
        selectionListener?.onSelectAllChanged(isAllSelected())
        selectionListener?.onSelectionChanged(selectedBooks)
        this.notifyDataSetChanged()
    }

    /**
     * Reports whether the new list is empty, together with the select-all state.
     */
    override fun setData(list: List<BookRecord>?) {
        super.setData(list)
        val items = dataList
        selectionListener?.onEmptyStateChanged(items == null || items.isEmpty())
        selectionListener?.onSelectAllChanged(isAllSelected())
    }

    override fun onBindItem(holder: ShelfItemViewHolder, position: Int) {
        // 绑定逻辑在带 payloads 的 onBindViewHolder 中
    }

    /**
     * With no item at the position, the position itself is the id. Books key on their trimmed
     * resource id, then their item id, then the position. Folders key on their client archive id,
     * then the position. Each key goes to StableIdUtils.generate with a kind and a key name.
     */
    override fun getItemId(position: Int): Long {
        val item: BookRecord = dataList?.getOrNull(position) ?: return position.toLong()

        return when (item.type) {
            ResourceType.RESOURCE -> {
                val resource = item.resource
                val resourceId = resource?.resourceId
                val itemId = resource?.itemId
                val stableId = resourceId?.trim() ?: ""
                if (stableId.isNotEmpty()) {
                    return StableIdUtils.generate("resource", "resourceId", stableId)
                }
                val itemStableId = itemId?.trim() ?: ""
                if (itemStableId.isNotEmpty()) StableIdUtils.generate("resource", "itemId", itemStableId)
                else
                    StableIdUtils.generate("resource", "position", position.toString())
            }
            ResourceType.ARCHIVE -> {
                val archive = item.archive
                val clientArchiveId = archive?.clientArchiveId
                val archiveStableId = clientArchiveId?.trim() ?: ""
                if (archiveStableId.isNotEmpty()) {
                    StableIdUtils.generate("archive", "clientArchiveId", archiveStableId)
                } else {
                    StableIdUtils.generate("archive", "position", position.toString())
                }
            }
        }
    }

    /**
     * Returns 0 for a missing item, 1 for a book and 2 for a folder.
     */
    override fun getItemViewType(position: Int): Int {
        val item: BookRecord? = dataList?.getOrNull(position)
        if (item != null) {
            return when (item.type) {
                ResourceType.RESOURCE -> {
                    // 资源
                    1
                }

                ResourceType.ARCHIVE -> {
                    // 文件夹
                    2
                }
            }
        } else {
            return 0
        }
    }

    /**
     * Counts only book rows, because folders cannot be selected. A null or empty list gives 0.
     */
    override fun onDataUpdated() {
        super.onDataUpdated()
        val items = dataList
        if (items != null && items.isNotEmpty()) {
            resourceCount = 0
            for (record in items) {
                if (record != null && record.type == ResourceType.RESOURCE) {
                    resourceCount++
                }
            }
        } else {
            resourceCount = 0
        }
    }

    /**
     * True only when there is at least one book row and at least as many selected books as book
     * rows. Using >= means 5 selected with 4 book rows still counts as all.
     */
    fun isAllSelected(): Boolean {
        val count = resourceCount
        return selectedBooks.size >= count && count > 0
    }

    /** Selects every book on the list, or clears the selection when all are already selected. */
    fun toggleSelectAll() =
        setSelectedBooks(if (isAllSelected()) emptyList() else dataList.orEmpty().mapNotNull { it.resource })

    /**
     * Leaves multi-select, clears the selection and redraws. It returns false with nothing changed
     * when the adapter was not selecting.
     */
    fun exitSelectionMode(): Boolean {
        if (isSelecting) {
            isSelecting = false
            selectedBooks.clear()
            selectionListener?.onEditModeChanged(false)
            selectionListener?.onSelectAllChanged(isAllSelected())

            notifyDataSetChanged()
            return true
        }
        return false
    }

    /**
     * Entering keeps any existing selection, such as the book a long press added, while leaving
     * goes through exitSelectionMode and clears it. Either way the select-all state is reported.
     */
    fun toggleSelectionMode() {
        if (this.selectionEnabled) {
            if (this.isSelecting) {
                this.exitSelectionMode()
            } else {
                isSelecting = true
                selectionListener?.onEditModeChanged(true)
                notifyDataSetChanged()
            }
            selectionListener?.onSelectAllChanged(isAllSelected())
        }
    }

    /**
     * Undoes the set-up from init and from the owner. It removes the observer, cancels the scope,
     * unhooks the download manager and the selection listener, and drops the progress throttle
     * maps.
     */
    fun release() {
        activity.lifecycle.removeObserver(lifecycleObserver)
        scope.cancel()
        downloadManager.setListener(null)
        downloadManager.progressCallback = null
        selectionListener = null
        lastProgress.clear()
        lastUpdate.clear()
    }

    /** As release; the lifecycle observer and the shelf screen call it when they go away. */
    fun clearResources() = release()

    /** Whether the shelf is in its multi-select (edit) mode. */
    val isEditMode: Boolean get() = isSelecting

    /**
     * Left empty because the payloads overload below is overridden, and RecyclerView binds through
     * that one.
     */
    override fun onBindViewHolder(holder: ShelfItemViewHolder, position: Int) {
    }

    /**
     * Book and folder rows alike use one holder class that shares the adapter's download manager.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShelfItemViewHolder {
        return ShelfItemViewHolder(parent, downloadManager)
    }

    override fun onBindViewHolder(
        holder: ShelfItemViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val gridCell: FolderGridPadding?
        val cellWidth: Int?

        if (isGridLayout) {
            // 三列网格：按列分配左右间距，最后一行不留底部间距
            val gridColumns = dataSize
            val maxCellWidth = AndroidUtils.dpToPx(16)
            val minCellWidth = AndroidUtils.dpToPx(24)
            // A negative position gets no grid padding.
            gridCell = if (position < 0) {
                FolderGridPadding(0, 0, 0)
            } else {
                // The column is the position modulo 3, and the 16dp horizontal gap P is split
                // across columns with integer division. Column 0 gets 0 left and 2P/3 right,
                // column 1 gets P/3 on each side, and column 2 gets 2P/3 left and 0 right.
                val columnIndex = position % 3
                val leftPadding = (maxCellWidth * columnIndex) / 3
                val rightPadding = ((2 - columnIndex) * maxCellWidth) / 3
                // This is the first position of the last row. With 7 items, ((7−1)/3)*3 = 6, so
                // positions 0–5 get 24dp bottom padding and position 6 gets none. With 6 items it
                // is 3, so positions 3–5 get none.
                val totalRows = if (gridColumns <= 0) 0 else ((gridColumns - 1) / 3) * 3
                val rowCount = totalRows
                val bottomPadding = if (position >= rowCount) 0 else minCellWidth
                FolderGridPadding(
                    leftPadding,
                    rightPadding,
                    bottomPadding
                )
            }
        } else {
            gridCell = null
        }

        // 计算宽度
        cellWidth = if (isGridLayout && itemWidth > 0) itemWidth else null

        // 应用 padding
        if (gridCell == null) {
            // List layout uses 7dp sides and 12dp top and bottom. Because holders are recycled, a
            // cover that a grid bind narrowed is reset to full width here.
            val v = AndroidUtils.dpToPx(7)
            val h = AndroidUtils.dpToPx(12)
            holder.itemView.setPadding(v, h, v, h)
            val coverParams = holder.coverContainer.layoutParams
            if (coverParams.width != ViewGroup.LayoutParams.MATCH_PARENT) {
                coverParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                holder.coverContainer.layoutParams = coverParams
                holder.coverView.requestLayout()
                holder.infoView.requestLayout()
            }
        } else {
            // The grid has no top padding. The cover width is changed, and layout requested, only
            // when it differs from itemWidth.
            holder.itemView.setPadding(gridCell.left, 0, gridCell.right, gridCell.bottom)
            val desired = cellWidth
            if (desired != null) {
                val coverParams = holder.coverContainer.layoutParams
                if (coverParams.width != desired) {
                    coverParams.width = desired
                    holder.coverContainer.layoutParams = coverParams
                    holder.coverView.requestLayout()
                    holder.infoView.requestLayout()
                }
            }
        }

        // A payload bind skips everything below, but the padding above is already applied. Only a
        // DownloadOption payload makes the holder take the current record at this position and
        // refresh its state; other payloads change nothing more.
        if (payloads.isNotEmpty()) {
            // payload 刷新分支，快速返回
            if (payloads.isNotEmpty()) {
                // 更新 holder 的数据后刷新
                val hit = payloads.any { it is DownloadOption }
                if (!hit) return
                holder.record = dataList!![position]
                holder.refreshState()
            }
            return
        }

        val bookRecord = dataList!![position]

        holder.bind(bookRecord)

        val selecting = isSelecting
        // wasSelecting holds the mode of this holder's last bind, so a row that just left
        // multi-select redraws its download state.
        val received = holder.wasSelecting
        holder.wasSelecting = selecting

        val recordItem = holder.record
        if (recordItem != null) {
            // Only book rows that carry a resource show the selection mark while selecting.
            val selectable = recordItem.type == ResourceType.RESOURCE && recordItem.resource != null
            holder.selectView.visibility = if (selecting && selectable) View.VISIBLE else View.GONE
            holder.itemView.alpha = 1f
            holder.resetAppearance()

            if (selecting) {
                holder.showSelecting()
            } else if (received || !holder.stateShown) {
                val record = holder.record?.resource
                if (record != null) {
                    holder.showDownloadState(record)
                }
            }
        }

        // 是否选中
        val items = selectedBooks
        // A folder row passes a null resource, which the selection never holds, so folder rows are
        // never marked.
        val set = items.contains(bookRecord.resource)
        holder.selectView.setSelected(set)

        // 设置长按事件
        holder.itemView.setOnLongClickListener(ItemLongClickListener(this, bookRecord))

        // 设置点击事件
        holder.itemView.setOnClickListener(NoteItemClickListener2(this, bookRecord, position, holder))
    }

    /** The row of the book whose file the download [entity] is for (its zone), or -1. */
    fun indexOfBook(entity: Timestamp2): Int {
        // The first match wins, and the result is also -1 when there is no data.
        val items = dataList ?: return -1
        return items.indexOfFirst { it.type == ResourceType.RESOURCE && TextUtils.equals(it.resource?.resourceDownloadInfo?.fileId, entity.zone) }
    }

    fun notifyItemPayloadChanged(position: Int, payload: DownloadOption) = notifyItemPayloadChanged(this, position, payload)

    companion object {
        @JvmStatic
        fun indexOfBook(adapter: ShelfBookAdapter, progress: DownloadProgressInfo): Int {
            val items = adapter.dataList ?: return -1
            for (i in items.indices) {
                val item = items[i]
                if (item.type == ResourceType.RESOURCE) {
                    val resource = item.resource
                    val fileId = resource?.resourceDownloadInfo?.fileId
                    if (TextUtils.equals(fileId, progress.fileId)) {
                        return i
                    }
                }
            }
            return -1
        }

        @JvmStatic
        fun notifyItemPayloadChanged(
            adapter: ShelfBookAdapter,
            position: Int,
            payload: DownloadOption
        ) {
            // Out-of-range positions, such as -1 from indexOfBook, are ignored. The payload
            // reaches the payloads overload of onBindViewHolder.
            if (position >= 0 && position < adapter.dataSize) {
                adapter.notifyItemChanged(position, payload)
            }
        }
    }
}
