package app.shelf

import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import app.tts4.SdkInitializer
import app.sync3.SyncType
import app.sync3.WidgetSyncCoroutine
import ui.ViewStateCollector

/** Branches of FolderActivityCoroutine that nothing in the app builds (only variant 0 is built, by FolderActionCallback); moved out unchanged: variant 1 needs ViewStateCollector, which exists nowhere, and the other variant an obfuscated SmartRefreshLayout member (`t`). */
private class FolderActivityCoroutinePending(private val activity: FolderBookListActivity, private val variant: Int) {
    suspend operator fun invoke() {
        when (variant) {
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
