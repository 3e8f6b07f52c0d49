package app.store

import android.content.Intent
import android.view.View
import com.pelnetec.talnenia.ui.store.BookDetailActivity
import com.pelnetec.talnenia.entity.store.ProductEntity
import entity.store.serializers.ProductInfo

class BookDetailClickListener(val type: Int, val target: Any?): View.OnClickListener {
    override fun onClick(v: View) {
        // Type 0 passes the ProductInfo duration as the id. Every other type uses
        // ProductEntity.productId (ProductDetail is ProductEntity under its serial layout's other name).
        val id = when(type) {
            1 -> (target as ProductEntity).productId
            0 -> (target as ProductInfo).duration
            else -> (target as ProductEntity).productId
        }

        val context = v.context
        val intent = Intent(context, BookDetailActivity::class.java)
        intent.putExtra("ProductId", id)
        intent.putExtra("extra_purchase_source", "product_detail")
        context.startActivity(intent)
    }
}
