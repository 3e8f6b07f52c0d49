package app.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.analytics.RefreshReason
import app.store.BookDetailBinder
import app.support2.HomeStoreFragment
import app.ui4.BaseBottomSheetDialog
import com.pelnetec.talnenia.entity.store.ProductDetailEntity

/**
 * action decides both how target is cast and what a click does. A target of the wrong type for its
 * action throws ClassCastException. Any action outside 1–3 treats target as a ProductDetailEntity.
 */
class ClickHandler(val action: Int, val target: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            1 -> {
                val dialog = target as BaseBottomSheetDialog
                if (dialog.dismissOnClick) {
                    dialog.dismiss()
                }
            }
            2 -> {
                val context = target as Context
                if (context is Activity) {
                    // Hide the soft keyboard before going back
                    if (context.currentFocus != null) {
                        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        manager.hideSoftInputFromWindow(context.currentFocus!!.windowToken, 0)
                    }
                    // Only an Activity context goes back. Any other context ignores the click.
                    context.onBackPressed()
                }
            }
            3 -> (target as HomeStoreFragment).refresh(RefreshReason.RECOVERY)
            else -> {
                val productItem = target as ProductDetailEntity
                BookDetailBinder.startBookDetail(view.context, "product_detail", productItem.productId)
            }
        }
    }
}
