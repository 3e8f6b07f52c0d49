package app.login

import account.store.UserDbHelper
import android.content.Intent
import android.view.View
import app.constants.UploadStatus
import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity as BookMeta
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import com.pelnetec.talnenia.ui.account.ResetPasswordActivity
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.user.feedback.FaqArticleDetailActivity
import com.pelnetec.talnenia.ui.user.feedback.HelpCenterActivity
import ui.toast.ToastUtils
import kotlinx.coroutines.CompletableDeferred

/**
 * Runs one of several small callbacks, chosen by [caseId], on the captured [target].
 */
class DispatchingFunction(val caseId: Int, val target: Any?) : Function1<Any?, Any?> {

    // The third argument is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(caseId: Int, target: Any?, extra: Any?) : this(caseId, target)

    /**
     * Each listed caseId casts target, and in most cases input, to one fixed type, so a mismatched
     * object throws a cast exception, and any other caseId throws IllegalArgumentException; every
     * listed case returns Unit.
     */
    override fun invoke(input: Any?): Any? =
        when (caseId) {
            // Input must be a non-null Boolean: false disables the next button and true enables
            // it.
            0 -> (target as BindPhoneOrEmailActivity).nextTextView.setEnabled(input as Boolean)
            1 -> (target as ResetPasswordActivity).nextTextView.setEnabled(input as Boolean)
            // Input is ignored; this only makes the no-network text visible.
            14 ->
                (target as FaqArticleDetailActivity).noNetworkTextView.setVisibility(View.VISIBLE)
            15 ->
                (target as HelpCenterActivity).let {
                    // Shows a fixed short toast before hiding the loading bar.
                    ToastUtils.showShortText("\u52a0\u8f7d\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5")
                    // GONE, so the progress bar stops taking space after the failure toast.
                    it.loadingProgressBar.setVisibility(View.GONE)
                }
            23 ->
                (target as BookMeta).let { bookMeta ->
                    (input as UserDbHelper?)?.let {
                        // A null helper skips the save; otherwise the entity is saved with 0L, the
                        // UNDONE upload status and the current time in milliseconds.
                        it.saveShelfEntity(
                            bookMeta,
                            0L,
                            UploadStatus.UNDONE.value,
                            System.currentTimeMillis(),
                        )
                    }
                    // Makes the branch yield Unit instead of null or saveShelfEntity's result.
                    Unit
                }
            24 ->
                (target as RegisterEntryActivity).startActivity(input as Intent)
            // If the deferred is already completed, complete returns false and leaves the earlier
            // value in place; that Boolean is dropped here.
            28 -> {
                (target as CompletableDeferred<Any?>).complete(input)
                Unit
            }
            else -> throw IllegalArgumentException("caseId $caseId")
        }
}
