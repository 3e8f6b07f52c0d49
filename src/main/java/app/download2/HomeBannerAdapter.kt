/*
 * Banner carousel adapter that creates a BannerViewHolder for each page, all sharing one Glide
 * RequestManager. On each bind it stores the page position in the holder before calling bind,
 * which reads that position.
 */
package app.download2

import android.view.ViewGroup

import com.bumptech.glide.RequestManager
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.youth.banner.adapter.BannerAdapter

/** 首页 Banner 轮播适配器；每次绑定时记录 banner 位置。 */
internal class HomeBannerAdapter(private val imageRequests: RequestManager) : BannerAdapter<NewWidgetDetailEntity?, BannerViewHolder>(null) {
    override fun onBindView(holder: BannerViewHolder, data: NewWidgetDetailEntity?, position: Int, size: Int) {
        holder.bannerPosition = position
        holder.bind(data)
    }

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        return BannerViewHolder(parent, imageRequests)
    }
}
