package app.network2

import app.vault.UserScope
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine context element of a download: the session [owner] the download was started under.
 * Requests made inside it without their own [SessionKeys.OWNER] are checked against this owner.
 */
class DownloadRequest(val owner: UserScope) : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<DownloadRequest>
}
