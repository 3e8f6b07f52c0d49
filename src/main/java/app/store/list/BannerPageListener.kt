package app.store.list

import com.youth.banner.listener.OnPageChangeListener
import shared.BannerState

/**
 * Keeps the banner row's [BannerState] on the page shown; the banner reports the real position
 * (loop padding already removed).
 */
class BannerPageListener(private val holder: StoreViewHolder) : OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageSelected(position: Int) {
        (holder.state as BannerState).currentPosition = position
    }

    override fun onPageScrollStateChanged(state: Int) {}
}
