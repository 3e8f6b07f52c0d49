package app.ui.coupon

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.coupon.CouponState
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.coupon.CouponEntity
import com.pelnetec.talnenia.ui.read.NoteListAdapter
import kotlinx.coroutines.launch

/**
 * One tab of the coupon centre: the user's coupons in one state, a page at a time. The tab is the
 * "coupon_tab_type" argument (0 active, 1 used, 2 expired, the centre's tab order); scrolling to
 * the end loads the page after the last coupon shown.
 */
class CouponFragment : Fragment() {
    /** The coupon list mode of the shared list adapter: each row shows its coupon's state and its use button. */
    private val couponAdapter = NoteListAdapter(CouponAction.COUPON_LIST)
    private var emptyView: TextView? = null
    private var loading = false
    private var hasMore = true

    private val status: Int
        get() = when (arguments?.getInt("coupon_tab_type") ?: 0) {
            1 -> CouponState.USED.status
            2 -> CouponState.EXPIRED.status
            else -> CouponState.CAN_USE.status
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val list = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = couponAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) loadPage()
                }
            })
        }
        val empty = TextView(context).apply {
            setText(R.string.no_data)
            gravity = Gravity.CENTER
            visibility = View.GONE
        }
        emptyView = empty
        return FrameLayout(context).apply {
            addView(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            addView(empty, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (couponAdapter.itemCount == 0 && hasMore) loadPage()
        else emptyView?.visibility = if (couponAdapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    override fun onDestroyView() {
        emptyView = null
        super.onDestroyView()
    }

    private fun loadPage() {
        if (loading || !hasMore) return
        loading = true
        // The server pages by the id of the last coupon already shown; 0 asks for the first page.
        val minId = (couponAdapter.items?.lastOrNull() as CouponEntity?)?.couponId ?: 0L
        viewLifecycleOwner.lifecycleScope.launch(ErrorReporter2.errorCollector) {
            try {
                val page = SdkInitializer.requireSdk().api.getCouponList(status, minId).orEmpty()
                hasMore = page.isNotEmpty()
                couponAdapter.addItems(ArrayList<Any?>(page))
                emptyView?.visibility = if (couponAdapter.itemCount == 0) View.VISIBLE else View.GONE
            } finally {
                loading = false
            }
        }
    }
}
