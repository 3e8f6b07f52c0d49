/*
 * One adapter serves five kinds of list, chosen by the type given at construction: 0 speed-up
 * servers, 1 devices, 2 feedback detail, 3 correction tags, and any other value product books.
 * contextOrList holds what the type needs: the activity for 0, the selected-tag list for 3, and a
 * UserProfile for type 2. No constructor sets the UserProfile, so it must be assigned before type
 * 2 rows are created. Rows for type 1 and for product books report their action through
 * onItemClick.
 */
package app.core2

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelnetec.talnenia.ui.InternetSpeedUpActivity
import app.entity.UserProfile
import app.feedback.FeedbackDetailViewHolder
import app.login.DeviceViewHolder
import app.dialog.CorrectionTypeViewHolder
import app.dialog.ProductBookViewHolder
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import app.compat.AndroidUtils
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import ui.base.BaseRecyclerAdapter
import ui.base.BaseViewHolder

class ServerListAdapter(val type: Int) : BaseRecyclerAdapter() {
    var contextOrList: Any? = null

    /** What a row's action reports to the owner: the device to unbind (type 1), the product to delete (type 4). */
    var onItemClick: ((Any?) -> Unit)? = null

    constructor(activity: InternetSpeedUpActivity) : this(0) {
        contextOrList = activity
    }
    constructor() : this(3) {
        contextOrList = ArrayList<FeedbackTagEntity>()
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (type) {
            0 -> ServerItemViewHolder(contextOrList as InternetSpeedUpActivity, parent)
            1 -> DeviceViewHolder(parent)
            2 -> FeedbackDetailViewHolder(parent, contextOrList as UserProfile)
            3 -> CorrectionTypeViewHolder(parent)
            else -> ProductBookViewHolder(parent)
        }
    }
    /**
     * Each bind is dispatched on type, and the holder is cast to the class onCreateViewHolder made
     * for that same type.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindViewHolder(holder as BaseViewHolder, position)
    override fun bindViewHolder(holder: BaseViewHolder, position: Int) {
        when (type) {
            // Type 0 reads items directly with !!, so items must be set before binding.
            0 -> (holder as ServerItemViewHolder).bindWithPosition(items!![position], position)
            1 -> bindPlainItem(holder as DeviceViewHolder, position)
            2 -> bindSectionHeader(holder as FeedbackDetailViewHolder, position)
            3 -> bindSelectableItem(holder as CorrectionTypeViewHolder, position)
            else -> {
                holder as ProductBookViewHolder
                val book = getItemAt(position) as ProductDetailEntity?
                holder.bind(book)
                // The closure captures this row's book, so the callback gets the entity shown at
                // bind time.
                holder.deleteTextView.setOnClickListener { onItemClick?.invoke(book) }
            }
        }
    }
    fun bindSelectableItem(holder: CorrectionTypeViewHolder, position: Int) {
        val tag = getItemAt(position)!! as FeedbackTagEntity
        holder.bind(tag)
        // A tag counts as selected when the shared list contains it, compared with equals.
        val isSelected = (contextOrList as ArrayList<*>).contains(tag)
        holder.checkView.isSelected = isSelected
        holder.itemView.setOnClickListener {
            // A tap toggles the tag in the selected list and redraws the row.
            val selected = contextOrList as ArrayList<FeedbackTagEntity>
            // remove returns false when the tag was absent, so this one line both deselects and
            // selects.
            if (!selected.remove(tag)) selected.add(tag)
            // Only this row rebinds, and rebinding re-reads membership to update the check view.
            notifyItemChanged(position)
        }
    }
    fun bindSectionHeader(holder: FeedbackDetailViewHolder, position: Int) {
        super.bindViewHolder(holder, position)
        // Position 0 is styled as the header. Both branches set bold and padding on every bind,
        // because a reused holder keeps the previous row's styling.
        val hasHeader = position == 0
        val textView = holder.contentView
        if (hasHeader) {
            textView.setPadding(0, AndroidUtils.dpToPixels(8), 0, 0)
            textView.paint.isFakeBoldText = true
        } else {
            textView.paint.isFakeBoldText = false
            textView.setPadding(AndroidUtils.dpToPixels(55), 0, 0, 0)
        }
    }
    fun bindPlainItem(holder: DeviceViewHolder, position: Int) {
        val item = items!![position] as UserDeviceEntity
        holder.bind(item)
        // Like type 4, the tap passes this row's device entity to onItemClick and does nothing if
        // no callback is set.
        holder.unbindButton.setOnClickListener { onItemClick?.invoke(item) }
    }
}
