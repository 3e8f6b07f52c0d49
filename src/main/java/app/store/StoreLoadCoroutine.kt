/*
 * Loads a store by id through the SDK's store API: the request and a ResponseFetcher on the same
 * source both go to ErrorReporter2.runWithFallback, whose result is returned.
 */
package app.store

import android.support.v4.media.session.r
import app.tts4.SdkInitializer
import app.network2.ApiRequestCoroutine2
import app.network2.ResponseFetcher
import app.tele.ErrorReporter2

class StoreLoadCoroutine(private val storeId: Long) {

    suspend operator fun invoke(): Any? {
        val storeApi = SdkInitializer.requireSdk().storeApi
        val source = storeApi.source as r
        return ErrorReporter2.runWithFallback(
            source.b,
            ApiRequestCoroutine2(4, storeId, source, null),
            ResponseFetcher(source.b, null, 0)
        )
    }
}
