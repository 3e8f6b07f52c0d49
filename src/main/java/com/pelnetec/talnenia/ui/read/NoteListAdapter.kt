/*
 * One adapter serves several lists, chosen once by the constructor's viewType: 0 note rows with
 * delete and recover buttons, 1 selectable language rows, 2 coupons, 3 checkable book groups, and
 * any other value search results. Creation and binding switch on that fixed mode rather than on
 * the per-row type, except in search mode, where getItemViewType separates chapter headers from
 * passage rows. selectedPosition is the shared state: binders compare each row against it to show
 * a check, highlight or open swipe, and removeNote resets it to -1 after removing a row.
 */
package com.pelnetec.talnenia.ui.read

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder
import app.dialog.BookGroupViewHolder
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import app.coupon.CouponState
import app.ui.coupon.CouponAction
import couponui.CouponClickListener
import couponui.CouponViewHolder
import com.pelnetec.talnenia.entity.NoteEntity
import app.compat.AndroidUtils
import search.entity.Chapter
import search.entity.Passage
import app.chapters.SearchHeaderViewHolder
import app.chapters.SearchSentenceViewHolder
import app.store.LanguageViewHolder
import app.e2e.TestIdUtils
import app.holder2.TaggedHolder

class NoteListAdapter(
    val viewType: Int
) : BaseRecyclerAdapter() {

    /**
     * Set to a CouponAction by the secondary constructor and cast back to one in
     * onCreateViewHolder for mode 2; removeNote reads the same field as a nullable view-event
     * listener.
     */
    var couponType: Any? = null

    /**
     * Row shown as selected or swiped open; -1 means none. It starts at 0 with the primary
     * constructor, so the first row begins selected in modes that compare against it.
     */
    var selectedPosition: Int = 0

    /**
     * Coupon mode fixes viewType 2 and starts with no row selected.
     */
    constructor(couponType: CouponAction) : this(2) {
        this.couponType = couponType
        selectedPosition = -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Switches on the adapter's fixed mode, not on the viewType parameter. The parameter is
        // only consulted in the search branch, where getItemViewType returns 0 for chapters.
        return when (this.viewType) {
            0 -> NoteRecycleViewHolder(parent)
            1 -> LanguageViewHolder(parent)
            // The three coupon actions differ only in the holder's mode argument and in which of
            // its select view, status image and use button are shown.
            2 -> when (couponType as CouponAction) {
                CouponAction.GET_COUPON -> CouponViewHolder(parent, 1).apply {
                    selectView.visibility = View.GONE
                    useButton.text = AndroidUtils.getAppString(R.string.get_coupon)
                    statusImageView.setImageResource(
                        CouponViewHolder.pickLocalized(
                            R.drawable.ic_coupon_has_get,
                            R.drawable.ic_coupon_has_get_cht
                        )
                    )
                }
                CouponAction.USE_COUPON -> CouponViewHolder(parent, 2).apply {
                    selectView.visibility = View.VISIBLE
                    statusImageView.visibility = View.GONE
                    useButton.visibility = View.GONE
                }
                CouponAction.COUPON_LIST -> CouponViewHolder(parent, 0).apply {
                    updateStatus(CouponState.CAN_USE.status)
                }
            }
            3 -> BookGroupViewHolder(parent)
            // for search holder
            else -> { if (viewType == 0) SearchHeaderViewHolder(this, parent) else SearchSentenceViewHolder(this, parent) }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (viewType) {
            0 -> bindSwipeHolder(holder as NoteRecycleViewHolder, position)
            1 -> bindSelectableHolder(holder as LanguageViewHolder, position)
            2 -> bindCouponHolder(holder as CouponViewHolder, position)
            3 -> bindCheckableHolder(holder as BookGroupViewHolder, position)
            else -> bindViewHolder(holder as BaseViewHolder, position)
        }
    }

    /**
     * In note mode every count refresh also clears the selection, so no row stays swiped open
     * after the list changes. Other modes keep selectedPosition.
     */
    override fun updateItemCount() {
        if (viewType == 0) {
            super.updateItemCount()
            selectedPosition = -1
            return
        }
        super.updateItemCount()
    }

    /**
     * Outside search mode the position itself is returned as the type, so RecyclerView treats each
     * row as its own type when pooling holders. onCreateViewHolder ignores this value in those
     * modes.
     */
    override fun getItemViewType(i: Int): Int {
        return when (viewType) {
            // search list: chapters use view type 0, passages 1
            4 -> if (items?.get(i) is Chapter) {
                0
            } else {
                1
            }
            else -> i
        }
    }

    /**
     * Swipe events are reported through TaggedHolder with this adapter, the position and code 2.
     * The content, delete and recover targets each get a NoteActionClickListener: codes 0 and 2,
     * or the note-first constructor for delete.
     */
    fun bindSwipeHolder(holderRecycleBin: NoteRecycleViewHolder, position: Int) {
        val note = items!![position] as NoteEntity
        holderRecycleBin.bind(note)
        val swipeLayout = holderRecycleBin.itemView as SwipeRevealLayout
        swipeLayout.setSwipeListener(TaggedHolder(this, position, 2))
        // The selected row opens without animation, while every other row closes with animation,
        // so a rebound row that was swiped open animates shut.
        if (selectedPosition == position) {
            swipeLayout.open(false)
        } else {
            swipeLayout.close(true)
        }
        holderRecycleBin.contentLayout.setOnClickListener(NoteActionClickListener(this, note, position, 0))
        holderRecycleBin.deleteButton.setOnClickListener(NoteActionClickListener(note, this, position))
        holderRecycleBin.recoverButton.setOnClickListener(NoteActionClickListener(this, note, position, 2))
    }

    /**
     * Calls super.bindViewHolder rather than the override, because the override routes mode 1 back
     * here and would recurse. The check mark is INVISIBLE rather than GONE on other rows, so every
     * row keeps the same layout.
     */
    fun bindSelectableHolder(holder: LanguageViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        val isSelected = position == selectedPosition
        holder.checkedFlagView.visibility =
            if (isSelected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener(AdapterClickListener(this, position, 3))
    }

    /**
     * The use button and the whole row each get a CouponClickListener, built with different
     * argument orders.
     */
    fun bindCouponHolder(holder: CouponViewHolder, position: Int) {
        val coupon = getItemAt(position) as CouponEntity
        holder.bindCoupon(coupon)
        holder.setChecked(selectedPosition == position)
        holder.useButton.setOnClickListener(CouponClickListener(coupon, this, position))
        holder.itemView.setOnClickListener(CouponClickListener(this, position, coupon))
    }

    /**
     * Same pattern as the language rows, but the row click listener is tagged 6 and the marker is
     * checkView.
     */
    fun bindCheckableHolder(holder: BookGroupViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        val isSelected = position == selectedPosition
        holder.checkView.visibility =
            if (isSelected) View.VISIBLE else View.INVISIBLE
        holder.itemView.setOnClickListener(AdapterClickListener(this, position, 6))
    }

    companion object {
        /**
         * Prefers a positive fileId, then a non-blank resourceId, then chapterId, each prefixed
         * before normalizing. For example, fileId 0 with resourceId "ab" yields the normalized
         * "resource_ab".
         */
        @JvmStatic
        fun resolveTitle(adapter: NoteListAdapter, chapter: Chapter): String {
            val fileId = chapter.fileId
            val resourceId = chapter.resourceId
            if (fileId > 0L) {
                return TestIdUtils.normalizeBusinessKey("file_$fileId")
            }

            if (!resourceId.isBlank()) {
                return TestIdUtils.normalizeBusinessKey("resource_$resourceId")
            }

            return TestIdUtils.normalizeBusinessKey("chapter_${chapter.chapterId}")
        }
    }

    /**
     * Reached from onBindViewHolder in search mode; modes 0 to 3 re-dispatch to the same binders
     * as there.
     */
    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        when (viewType) {
            0 -> bindSwipeHolder(holder as NoteRecycleViewHolder, position)
            1 -> bindSelectableHolder(holder as LanguageViewHolder, position)
            2 -> bindCouponHolder(holder as CouponViewHolder, position)
            3 -> bindCheckableHolder(holder as BookGroupViewHolder, position)
            else -> {
                // A null list or a null entry leaves the holder as it was.
                val list = items ?: return
                val item = list[position] ?: return
                if (holder is SearchHeaderViewHolder) {
                    holder.bindChapter(item as Chapter)
                } else if (holder is SearchSentenceViewHolder) {
                    // Only passage rows show the selection highlight.
                    holder.itemView.isSelected = (position == selectedPosition)
                    val passage = item as Passage
                    // Walk back to the chapter the passage belongs to
                    var chapter: Chapter? = null
                    val all = items
                    if (all != null) {
                        // The scan starts at the passage's own index and moves back. For items
                        // [C1, P, P, C2, P] at position 4 it finds C2 at index 3; if no chapter
                        // comes before the passage, chapter stays null.
                        var index = position
                        while (-1 < index) {
                            val candidate = all.getOrNull(index)
                            if (candidate is Chapter) {
                                chapter = candidate
                                break
                            }
                            index--
                        }
                    }
                    holder.bindSentence(passage, chapter)
                }
            }
        }
    }
}
