// Stand-in for the remote feature flags of sign-in (server-side flags of an outside service that
// can't be had here): every sign-in flag answers "off". The app's config entries are no stand-in:
// fetchConfig hands on to the backend's system parameters.
package app.tts4

import app.dispatchers.AppDispatchers
import com.pelnetec.talnenia.network.TalneNiaApi
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoteAppConfig internal constructor(private val api: () -> TalneNiaApi) {
    val featureFlags = RemoteFeatureFlags()

    /**
     * Hands [callback], on the main thread, the configuration entry [key]: the backend's system
     * parameter of that name (`/v1/app/system/param`) in the app's market. A parameter the backend
     * doesn't hold, or a failed request, gives null (no value): a flag like
     * "paymethod_alipay_disable" then isn't "0", and the payment method it guards stays hidden.
     */
    fun fetchConfig(callback: (entity.ConfigItem?) -> Any, key: String) {
        MainScope().launch {
            val item = try {
                withContext(AppDispatchers.io) { api().getSystemParam(key) }?.firstOrNull { it.name == key }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                null
            }
            callback(item)
        }
    }
}

class RemoteFeatureFlags {
    /** Login through the partner Bible apps (native SSO): not available. */
    val bibleAppAuthLoginEnabled: Boolean = false

    /** Third-party (Google) login: not available. */
    fun isThirdPartyLoginEnabled(): Boolean = false
}
