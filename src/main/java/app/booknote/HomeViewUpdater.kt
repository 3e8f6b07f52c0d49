/*
 * Refreshes one part of the profile screen held by host, chosen by view: 0 sums unread
 * notification counts into a dot, 1 shows the resource-version count as favorite text, 3 shows
 * refreshed licenses as user info, and 2 or any other value sets the feedback flag from the
 * shelf's feedbackStatus. Both dot updates then report to the home activity.
 */
package app.booknote

import android.view.View
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.home.HomeMainActivity

class HomeViewUpdater(private val view: Int, private val host: MineFragment) {
    suspend fun run() {
        when (view) {
            0 -> {
                val repository = SdkInitializer.requireSdk().userRepository
                val list = repository.listNotifications()
                
                var allCount = 0
                // A null list leaves the count at 0, which hides the dot.
                list?.forEach { allCount+=it.unreadCount}
                host.notificationCountDotView.visibility = if (allCount > 0) View.VISIBLE else View.GONE
                
                notifyCallback()
            }
            1 -> {
                val repository = SdkInitializer.requireSdk().userRepository
                val result = repository.getResourceVersion()
                host.favoriteItemLayout.setDataText(String.format("%s本", result))
            }
            2 -> { updateFeedbackFlag() }
            3 -> { // get profile
                val repository = SdkInitializer.requireSdk().userRepository
                val result = repository.refreshLicenses(isLocal = false)
                if (result != null ) {
                    host.showUserInfo(result)
                }
            }
            else -> {updateFeedbackFlag()}
        }
    }

    private suspend fun updateFeedbackFlag() {
        val repository = SdkInitializer.requireSdk().userRepository
        val result = repository.fetchShelf()
        // Only feedbackStatus 1 shows the flag; a null shelf hides it.
        host.feedbackFlagView.visibility = if (result?.feedbackStatus == 1) View.VISIBLE else View.GONE
        notifyCallback()
    }
    
    // Tells the home activity whether any of the two dots is showing.
    private fun notifyCallback() {
        val callback = host.actionCallback ?: return
        val hasDot = host.feedbackFlagView.visibility == View.VISIBLE || host.notificationCountDotView.visibility == View.VISIBLE
        // The callback's activity must be a HomeMainActivity, or this cast throws.
        val activity = callback.activity as HomeMainActivity
        activity.upgradeDotFlag = hasDot
        activity.updateDotView()
    }

}
