/*
 * Runs a suspend sequence: syncs the shelf list through the SDK sync client, then closes the
 * folder activity, posts Flag(true) on the default EventBus and shows a short toast.
 */
package app.shelf

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import app.event.Flag
import app.tts4.SdkInitializer
import ui.toast.ToastUtils
import org.greenrobot.eventbus.EventBus

class FolderActivityCoroutine(
    private val activity: FolderBookListActivity,
    private val variant: Int
) {
    suspend operator fun invoke() {
        // Only variant 0 is handled; any other value throws IllegalArgumentException.
        when (variant) {
            0 -> {
                // If the sync throws, the activity stays open and no event or toast follows.
                SdkInitializer.requireSdk().syncClient.syncShelfList()
                activity.finish()
                EventBus.getDefault().post(Flag(true))
                ToastUtils.showShortText(activity.getString(R.string.has_deleted_group))
            }
            else -> throw IllegalArgumentException("FolderActivityCoroutine variant $variant")
        }
    }
}
