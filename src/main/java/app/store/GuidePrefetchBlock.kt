package app.store

import com.pelnetec.talnenia.ui.store.OrderConfirmActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The WeChat guide's prefetch, run with `async` while the guide popup is shown: it loads the
 * guide's browser page once so the browser opens it warm, and yields the page's final URL after
 * redirects (null when the page cannot be loaded). Kind 0 is the only kind its caller builds.
 */
class GuidePrefetchBlock(
    private val activity: OrderConfirmActivity,
    private val guide: Links,
    private val previous: String?,
    private val kind: Int,
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        if (kind != 0) throw IllegalArgumentException("GuidePrefetchBlock kind $kind")
        if (previous != null) return previous
        return withContext(Dispatchers.IO) {
            try {
                client.newCall(Request.Builder().url(guide.browserUrl).get().build()).execute().use { response ->
                    if (response.isSuccessful) response.request.url.toString() else null
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    private companion object {
        val client = OkHttpClient()
    }
}
