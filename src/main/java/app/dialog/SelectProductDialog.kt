package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import app.core2.ServerListAdapter
import app.dispatch6.DispatchHolder
import callbacks.DialogItemCallback

/**
 * onCreate hands productList to the adapter only once, so it must be set before the dialog is
 * first shown. Later assignments do not reach productAdapter.
 */
class SelectProductDialog(context: Context, themeResId: Int) : GravityDialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_activity_select_product_layout)
        dataRecyclerView = findViewById(R.id.dialog_select_product_data_RecyclerView)
        productAdapter = ServerListAdapter(4).apply {
            apply {
                setItems(productList)
            }
            // A row's delete takes the book off this list and off the selection of the screen that owns it (kind 22).
            onItemClick = { product ->
                removeItem(product)
                DispatchHolder(itemCallback!!.kind, itemCallback!!.target).onViewEvent(dataRecyclerView, "", product)
            }
        }
        dataRecyclerView.adapter = productAdapter
        applyGravity(Gravity.BOTTOM)
    }

    lateinit var dataRecyclerView: CustomRecyclerView
    var productAdapter: ServerListAdapter? = null
    var productList: MutableList<Any?>? = null
    var activityId: Long = 0
    var itemCallback: DialogItemCallback? = null

    /** The list adapter; it exists once the dialog has been shown. */
    val activityAdapter: ServerListAdapter get() = productAdapter!!
}
