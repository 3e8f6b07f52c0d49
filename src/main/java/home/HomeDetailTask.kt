package home

import app.dialog.NotificationDialog
import app.htmltheme.MessageIds
import app.prefs.PreferenceEditor
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread step of a notice that the home screen shows as a dialog (ResumableTask kind 10,
 * built with [kind] 13): opens [item] in the screen's NotificationDialog with the loaded [detail].
 * Closing the dialog stores the notice's message id under "DialogMessageIdClosed", so
 * HomeMainActivity does not show the same notice again. Without a detail nothing is shown.
 */
class HomeDetailTask(
    private val activity: HomeMainActivity,
    private val item: NotificationEntity,
    private val detail: NotificationDetailEntity?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val detail = detail ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        // A notice still open from an earlier event is replaced by this one.
        activity.notificationDialog?.dismiss()
        val dialog = NotificationDialog(activity)
        dialog.notification = item
        dialog.setOnDismissListener {
            val store = PreferenceEditor.getInstance()
            store.editor.putString("DialogMessageIdClosed", MessageIds.idOf(item))
            store.save()
            if (activity.notificationDialog === dialog) activity.notificationDialog = null
        }
        activity.notificationDialog = dialog
        // show() runs onCreate, so the views exist only after it.
        dialog.show()
        dialog.titleTextView.text = detail.title.ifEmpty { item.title }
        dialog.subTitleTextView.text = detail.subTitle.ifEmpty { item.subTitle }
        val html = detail.dialogContent.ifEmpty { detail.content }
        dialog.webView.loadDataWithBaseURL(null, NotificationDialog.unwrapAnchorTags(html), "text/html", "UTF-8", null)
    }
}
