package app.shelf

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import app.event.Flag
import app.tts4.SdkInitializer
import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine
import ui.toast.ToastUtils
import ui.ViewStateCollector

class FolderActivityCoroutine(
    private val activity: FolderBookListActivity,
    private val variant: Int
) {
    suspend operator fun invoke() {
        when (variant) {
            // The cache refresh finishes before the activity closes and Flag(true) is posted.
            0 -> {
                SdkInitializer.currentSdkRuntime().shelfSync.refreshShelfCache()
                activity.finish()
                qy.d_2.b().f(Flag(true))
                ToastUtils.showShortText(activity.getString(R.string.has_deleted_group))
            }
            1 -> {
                // This call suspends for as long as busyFlow is collected, so nothing can follow
                // it in this branch.
                activity.shelfViewModel.busyFlow.collect(ViewStateCollector(6, activity))
            }
            else -> {
                // Variants other than 0 and 1 run the app-and-user-data sync, then reset and
                // refresh the list.
                val shelfSync = SdkInitializer.currentSdkRuntime().shelfSync
                shelfSync.runSyncRequest(
                    SyncType.SYNC_APP_AND_USER_DATA,
                    null,
                    WidgetSyncCoroutine(1, null, shelfSync)
                )
                activity.resetAndRefresh()
                if (!activity.hasCategoryId()) {
                    activity.dataRefreshLayout.t(true)
                }
            }
        }
    }
}
