/*
 * Lists store rows that all share one holder kind, fixed by the viewType given at construction
 * rather than chosen per position. Creation maps that number to a holder class. Both bind entry
 * points send category rows through bindCategory, cast notification rows before the base bind, and
 * leave everything else to the base adapter.
 */
package app.store

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.download2.BookItemViewHolder
import app.feedback.MyFeedbackViewHolder
import app.login.OrderItemViewHolder
import app.login.OrderListViewHolder
import app.notification.NotificationMessageViewHolder
import app.booknote.BookNoteViewHolder
import app.store.list.StoreViewHolder
import app.store.list.TypedCellHolder
import entity.store.serializers.Metadata2 as CategoryData
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

class StoreListAdapter(val viewType: Int) : BaseRecyclerAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This switches on this.viewType, not the parameter. Any other value (7 and 8, which
        // nothing builds, wait in StoreListAdapterPending.kt) falls back to StoreViewHolder.
        return when(this.viewType) {
            0 -> CategoryViewHolder(parent)
            1 -> BookCoverHolder(parent, 0)
            2 -> BookItemViewHolder(parent, 0)
            3 -> BookNoteViewHolder(parent)
            4 -> OrderItemViewHolder(parent)
            5 -> BookCoverHolder(parent, 1)
            6 -> OrderListViewHolder(parent)
            9 -> TypedCellHolder(parent, TypedCellHolder.TYPE_HELP)
            10 -> MyFeedbackViewHolder(parent)
            11 -> NotificationMessageViewHolder(parent)
            12 -> TypedCellHolder(parent, 1)
            else -> StoreViewHolder(parent, 1)
        }
    }

    /**
     * Type 0 skips the base binding so it can also attach a click listener; type 11 casts first,
     * so a holder of another class fails here.
     */
    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        when(viewType) {
            0 -> {
                bindCategory(holder as CategoryViewHolder, position)
            }
            11 -> {
                super.bindViewHolder(holder as NotificationMessageViewHolder, position)
            }
            else -> super.bindViewHolder(holder, position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when(viewType) {
            0 -> {
                bindCategory(holder as CategoryViewHolder, position)
            }
            11 -> {
                // Goes to the base bindViewHolder rather than onBindViewHolder, the same path as
                // the other bind entry point.
                super.bindViewHolder(holder as NotificationMessageViewHolder, position)
            }
            else -> super.onBindViewHolder(holder, position)
        }
    }

    fun bindCategory(holder: CategoryViewHolder, position: Int) {
        // Fails if items is null; position must be a valid index into items, and every entry must
        // be category data.
        val item = items!![position] as CategoryData
        holder.bind(item)
        holder.itemView.setOnClickListener(CategoryClickListener(item))
    }
}
