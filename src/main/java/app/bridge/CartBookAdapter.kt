/*
 * Binds each cart publisher group into a CartPublisherViewHolder and checks its flag when the
 * publisher is in checkedPublishers. For a checked publisher, it also selects all of its products
 * through the holder's nested adapter. Product selections from every group meet in the companion's
 * selectedItems, one list shared by all instances.
 */
package app.bridge

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.core2.FileDownloadDatabase
import com.pelnetec.talnenia.entity.store.CartPublisherEntity
import ui.base.BaseRecyclerAdapter

class CartBookAdapter : BaseRecyclerAdapter() {
    var selectAllListener: CallbackAdapter? = null
    var holderCache: HashMap<Any, Any>? = null

    var dataSource: FileDownloadDatabase? = null

    var checkedPublishers: ArrayList<Any>? = null

    companion object {
        var nextId = 0L
        val selectedItems: ArrayList<Any> = ArrayList()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as CartPublisherViewHolder
        // holderCache and checkedPublishers must be assigned before the first bind, and
        // selectAllListener before the first holder is created; each !! throws otherwise.
        val cacheMap = holderCache!!

        val item = getItemAt(position) as CartPublisherEntity

        //绑定
        holder.bind(item)

        val publisherId = item.publisherId

        val selectedList = checkedPublishers!!

        val isChecked = selectedList.contains(item)

        holder.checkFlagView.isSelected = isChecked

        if (selectedList.contains(item)) {
            val subItems = item.productList

            // A checked publisher whose product list is null or empty is left as it is.
            if (subItems != null && subItems.isNotEmpty()) {
                holder.adapter.selectAll()
            }
        }

        //设置holder cache
        if (cacheMap[publisherId] == null) {
            // Only the first holder bound for a publisherId is stored; later binds keep that
            // entry.
            cacheMap[publisherId] = holder
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartPublisherViewHolder =
        CartPublisherViewHolder(
            parent,
            selectAllListener!!,
            this,
        )
}
