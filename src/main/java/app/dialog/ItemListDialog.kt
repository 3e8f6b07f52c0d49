/*
 * Shows a list of store items in a bottom sheet, with mode choosing between the multiple-order
 * confirmation layout and the purchased-items layout. Both branches run the same steps: inflate,
 * mask the decor view for Clarity, bind the views, reshape the window and attach the adapter. They
 * differ only in layout, view ids and the value passed to StoreListAdapter. Callers fill adapter
 * after the dialog has been shown, because it stays null until onCreate.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.store.StoreListAdapter
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.microsoft.clarity.Clarity
import com.pelnetec.talnenia.R
import ui.base.BaseRecyclerAdapter

// Mode 0 lists the items of a multiple-order confirmation, any other mode the purchased items.
class ItemListDialog(context: Context, private val mode: Int) : Dialog(context) {
    lateinit var dataRecyclerView: CustomRecyclerView
    lateinit var dismissImageView: ImageView
    /**
     * Typed as the base adapter, so callers can load rows without knowing which StoreListAdapter
     * argument the mode picked.
     */
    var adapter: BaseRecyclerAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        when (mode) {
            0 -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.dialog_mulpitle_order_confirm_list_layout)
                // Masking the whole decor view also covers every child, including the item rows,
                // in Clarity's captured content.
                window?.decorView?.let { decorView ->
                    Clarity.maskView(decorView)
                }
                val titleTextView = findViewById<TextView>(R.id.multiple_confirm_title_TextView)
                dismissImageView = findViewById(R.id.multiple_confirm_close_ImageView)
                dataRecyclerView = findViewById(R.id.multiple_confirm_data_RecyclerView)

                // The attributes object is edited in place and then assigned back. Only the
                // assignment makes the window apply the bottom gravity, full width and
                // wrap-content height.
                val lp = window!!.attributes
                lp.gravity = Gravity.BOTTOM
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window!!.setWindowAnimations(R.style.bottomDialogWindowAnim)
                window!!.attributes = lp
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                adapter = StoreListAdapter(12)
                dataRecyclerView.adapter = adapter
                // The close icon is the only dismiss path added here; back presses and outside
                // taps follow Dialog's defaults.
                dismissImageView.setOnClickListener {
                    dismiss()
                }
            }

            else -> {
                super.onCreate(savedInstanceState)
                setContentView(R.layout.dialog_purchased_item_list_layout)
                window?.decorView?.let { decorView ->
                    Clarity.maskView(decorView)
                }
                val titleTextView = findViewById<TextView>(R.id.purchase_item_title_TextView)
                dismissImageView = findViewById(R.id.purchase_item_close_ImageView)
                dataRecyclerView = findViewById(R.id.purchase_item_data_RecyclerView)

                val lp = window!!.attributes
                lp.gravity = Gravity.BOTTOM
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window!!.setWindowAnimations(R.style.bottomDialogWindowAnim)
                window!!.attributes = lp
                window!!.setBackgroundDrawableResource(android.R.color.transparent)
                adapter = StoreListAdapter(13)
                dataRecyclerView.adapter = adapter
                dismissImageView.setOnClickListener {
                    dismiss()
                }
            }
        }

    }

}
