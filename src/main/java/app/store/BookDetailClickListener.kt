package app.store

import android.view.View
import entity.store.serializers.ProductDetail
import entity.store.serializers.ProductInfo

class BookDetailClickListener(val type: Int, val target: Any?): View.OnClickListener {
    override fun onClick(v: View) {
        // Type 0 passes the ProductInfo duration as the id. Every other type uses
        // ProductDetail.id.
        val id = when(type) {
            1 -> (target as ProductDetail).id
            0 -> (target as ProductInfo).duration
            else -> (target as ProductDetail).id
        }

        val context = v.context
        BookDetailLauncher.open(context, "product_detail", id)
    }
}
