package app.store

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.store.ProductDetailEntity
import com.pelnetec.talnenia.ui.store.BookDetailActivity

/** Opens the book detail screen and binds its table-of-contents, publisher and translator rows. */
object BookDetailBinder {

    /** Opens the detail of [productId]; [source] is the purchase source the screen reports. */
    @JvmStatic
    fun startBookDetail(context: Context, source: String, productId: Long) {
        val intent = Intent(context, BookDetailActivity::class.java)
        intent.putExtra("ProductId", productId)
        intent.putExtra("extra_purchase_source", source)
        context.startActivity(intent)
    }

    /** Binds the rows left after [BookDetailBinder2.bindDetail]: each row shows only when the book has its value. */
    @JvmStatic
    fun bindBookDetail(view: View, book: ProductDetailEntity, sectionState: BookDetailSectionState, navigator: ProductActivityNavigator) {
        val toc = view.findViewById<TextView>(R.id.book_detail_toc_TextView)
        toc.visibility = BookDetailBinder2.visibilityOf(book.toc.isNotEmpty() && !sectionState.isPackage)
        toc.setOnClickListener(BookActionClickListener(navigator, book, 0))
        bindText(view.findViewById(R.id.book_detail_publisher_TextView), book.publisherName)
        bindText(view.findViewById(R.id.book_detail_translator_TextView), book.translatorNames)
    }

    private fun bindText(row: TextView, value: String) {
        row.text = value
        row.visibility = BookDetailBinder2.visibilityOf(value.isNotEmpty())
    }
}
