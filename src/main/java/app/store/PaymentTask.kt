/*
 * Holds two function objects. LoginResultTask turns a token into a SessionAuthResult and records
 * it in LoginCache. WechatGuideBrowserTask logs a book event and starts a guide-browser coroutine
 * in the activity's lifecycle scope.
 */
package app.store

import androidx.lifecycle.lifecycleScope
import com.pelnetec.talnenia.ui.reader.readium.GuideBrowserCoroutine
import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import app.tts4.ErrorReporter2
import app.entity.LoginMethod
import entity.Outcome
import app.entity.SessionAuthResult
import app.entity.Token
import events.Analytics
import kotlinx.coroutines.launch
import login.LoginCache
import login.LoginEntry
import app.contact.Reply
import app.alipay.PurchaseSnapshot
import app.core3.BookStoreHelper
import session.SdkSnapshotHost
import tw.h0_2
import app.vault.SessionGuard

class LoginResultTask(
    private val host: SdkSnapshotHost,
    private val generation: Long,
    private val token: Token,
    private val storeHelper: BookStoreHelper,
    private val reply: Reply
) : () -> SessionAuthResult {

    override fun invoke(): SessionAuthResult {
        // If SessionGuard.generation differs from the one captured at construction, the task
        // returns Cancelled with the token's user id and leaves LoginCache unchanged.
        if (SessionGuard.generation != generation) {
            return SessionAuthResult(Outcome.Cancelled, token.userId)
        }

        val normalized = "google".trim().lowercase()
        // The input is a fixed string, so loginType is whichever of Apple or Google has that
        // value, or Unknown if neither matches.
        val loginType = when (normalized) {
            LoginMethod.Apple.value -> LoginMethod.Apple
            LoginMethod.Google.value -> LoginMethod.Google
            else -> LoginMethod.Unknown
        }
        // The entry records whether to prompt, and only a non-silent reply sets it.
        val shouldPrompt = !reply.isSilent

        val entries = LoginCache.entries
        // Entries are keyed by access token, so a repeated token overwrites its entry instead of
        // adding one.
        entries[token.accessToken] = LoginEntry(token.userId, "", loginType, generation, shouldPrompt)
        // Keep only the 20 most recent entries
        while (entries.size > 20) {
            // Each pass drops the first key in the map's iteration order, so 22 entries lose their
            // first two.
            entries.remove(entries.keys.first())
        }

        return SessionAuthResult(Outcome.Succeeded, token.userId, session = token.toSession())
    }
}

class WechatGuideBrowserTask(
    private val bookId: Long,
    private val activity: OrderConfirmActivity,
    private val deferred: h0_2,
    private val links: Links,
    private val snapshot: PurchaseSnapshot?
) : () -> Unit {

    override fun invoke() {
        Analytics.logEvent(
            "payment_wechat_guide_browser",
            "book_id",
            bookId.toString()
        )

        // The event is logged before launch, whatever the coroutine later does.
        // ErrorReporter2.errorCollector is added to the coroutine's context.
        activity.lifecycleScope.launch(
            ErrorReporter2.errorCollector,
            block = GuideBrowserCoroutine(deferred, links, activity, snapshot, bookId, null, 2)
        )
    }
}
