package app.download2

import android.content.Intent
import app.api.ApiHolder
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.ui.store.RecommendBookListActivity
import kotlinx.serialization.encodeToString

/**
 * Opens what a store banner points at: the banner's widget list, as the recommend widget's
 * "more" button does. The list screen closes with a "no data" toast when the banner has no data
 * source.
 */
internal object BannerClickHandler {
    fun onClick(holder: BannerViewHolder, banner: NewWidgetDetailEntity) {
        val context = holder.itemView.context
        val intent = Intent(context, RecommendBookListActivity::class.java)
        intent.putExtra("WidgetDetailEntity", ApiHolder.json.encodeToString(banner))
        intent.putExtra("CategoryName", banner.widgetTitle)
        context.startActivity(intent)
    }
}
