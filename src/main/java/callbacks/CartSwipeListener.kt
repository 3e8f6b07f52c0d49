package callbacks

import app.bridge.CartBookAdapter
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.pelnetec.talnenia.entity.store.CartProductEntity
import com.pelnetec.talnenia.ui.read.ReadListAdapter

/**
 * Keeps at most one cart row swiped open: CartBookAdapter.nextId holds the open product's id, and
 * ReadListAdapter.bindCartItem opens the row with that id and closes every other row.
 */
class CartSwipeListener(
    private val product: CartProductEntity,
    private val adapter: ReadListAdapter,
) : SwipeRevealLayout.SwipeListener {

    override fun onOpened(view: SwipeRevealLayout?) {
        CartBookAdapter.nextId = product.productId
        // Rebinding closes the row that was open before.
        adapter.notifyDataSetChanged()
    }

    override fun onClosed(view: SwipeRevealLayout?) {
        if (CartBookAdapter.nextId == product.productId) {
            CartBookAdapter.nextId = 0L
        }
    }

    override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
    }
}
