package api

import app.image.SdkConfig
import java.util.concurrent.CancellationException

/**
 * Runs one backend call of the SDK [config]. A failure other than cancellation is first handed to
 * [onError] (callers pass [SdkConfig.onApiError]) and then rethrown, so callers still see it.
 */
@Suppress("UNUSED_PARAMETER")
suspend fun <T> safeCall(config: SdkConfig, call: suspend () -> T?, onError: (Exception) -> Unit): T? {
    try {
        return call()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        onError(e)
        throw e
    }
}
