/*
 * Shows a coupon list anchored to the bottom of the screen. onCreate inflates the layout, binds
 * the recycler view and gives it a NoteListAdapter built with CouponAction.GET_COUPON. Callers
 * reach that adapter through couponAdapter to supply the items.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.ui.coupon.CouponAction
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.NoteListAdapter

class CouponDialog(context: Context, mode: Int) : GravityDialog(context, mode), View.OnClickListener {
    lateinit var dataRecyclerView: CustomRecyclerView
    /**
     * Stays null until onCreate runs on the first show, so callers must show the dialog before
     * they use it.
     */
    var couponAdapter: NoteListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_get_coupon_layout)
        dataRecyclerView = findViewById(R.id.get_coupon_data_RecyclerView)
        couponAdapter = NoteListAdapter(CouponAction.GET_COUPON)
        dataRecyclerView.adapter = couponAdapter
        applyGravity(Gravity.BOTTOM)
    }


    override fun onClick(v: View?) {

    }
}
