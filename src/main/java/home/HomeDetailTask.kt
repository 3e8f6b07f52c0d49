package home

import android.text.Html
import android.view.ViewGroup
import app.dialog.NotificationDialog
import app.htmltheme.MessageIds
import app.prefs.PreferenceEditor
import app.store.DialogDismissHandler
import com.pelnetec.talnenia.entity.notification.NotificationDetailEntity
import com.pelnetec.talnenia.entity.notification.NotificationEntity
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * The main-thread step of a notice that the home screen shows as a dialog (ResumableTask kind 10,
 * built with [kind] 13), as the first commit's ReaderSuspendLambda label 13 does it (that body is in
 * app/quote/ReaderSuspendLambdaPending.kt; it needs names that exist nowhere): the screen's one
 * NotificationDialog shows [item] with the loaded [detail], and the notice's message id is stored
 * under "DialogMessageIdClosed" so HomeMainActivity does not show it again. Closing the dialog runs
 * the home refresh that the notice event skipped (DialogDismissHandler kind 5).
 */
class HomeDetailTask(
    private val activity: HomeMainActivity,
    private val item: NotificationEntity,
    private val detail: NotificationDetailEntity?,
    completion: Continuation<*>?,
    private val kind: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (activity.isFinishing || activity.isDestroyed) return
        // The dialog is created once and reused; the dismiss listener is set again on every call.
        val dialog = activity.notificationDialog ?: NotificationDialog(activity).also { activity.notificationDialog = it }
        dialog.setOnDismissListener(DialogDismissHandler(5, activity))
        // A dialog already showing keeps its content and nothing is recorded.
        if (dialog.isShowing) return
        // show() runs onCreate, so the views exist only after it.
        dialog.show()
        dialog.notification = item
        dialog.titleTextView.text = item.title
        dialog.subTitleTextView.text = Html.fromHtml(item.subTitle, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
        if (detail != null) {
            val html = detail.dialogContent.ifEmpty { detail.content }
            dialog.webView.loadDataWithBaseURL(null, NotificationDialog.unwrapAnchorTags(html), "text/html", "UTF-8", null)
            // The web view takes the height of the loaded notice.
            dialog.webView.layoutParams = dialog.webView.layoutParams.apply { height = ViewGroup.LayoutParams.WRAP_CONTENT }
        }
        PreferenceEditor.getInstance().putString("DialogMessageIdClosed", MessageIds.idOf(item))
    }
}
