package app.store

import android.content.Intent
import android.view.View
import com.pelnetec.talnenia.ui.store.NewBookListActivity
import entity.store.serializers.Metadata2

/**
 * A row of the category list (StoreListAdapter type 0): opens that category's book list with the
 * same "CategoryId"/"CategoryName" extras the other store screens pass to NewBookListActivity.
 */
class CategoryClickListener(private val category: Metadata2) : View.OnClickListener {
    override fun onClick(view: View) {
        view.context.startActivity(Intent(view.context, NewBookListActivity::class.java).apply {
            putExtra("CategoryId", category.id)
            putExtra("CategoryName", category.title)
        })
    }
}
