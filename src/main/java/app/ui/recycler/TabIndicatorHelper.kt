package app.ui.recycler

import androidx.viewpager.widget.ViewPager
import com.ralterix.lib.widget.view.TabLinearLayout

/**
 * Moves the indicator of a [TabLinearLayout] along with the pages of the ViewPager it listens to.
 */
class TabIndicatorHelper(private val tabLayout: TabLinearLayout) : ViewPager.OnPageChangeListener {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        tabLayout.moveIndicator(position, positionOffset)
    }

    override fun onPageSelected(position: Int) {
        tabLayout.moveIndicator(position, 0f)
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
