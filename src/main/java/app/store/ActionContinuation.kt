/*
 * Runs one of five suspend actions chosen by kind: running a download-list task on the IO
 * dispatcher, reloading a store's data and version, transforming a store's current data, sending a
 * verification-code check request, or requesting trial access for a content item. The four untyped
 * fields carry each action's arguments, and invoke casts them back to the types that action
 * expects. The secondary constructors fix kinds 1, 2 and 3 and put their arguments in the slots
 * those branches read.
 */
package app.store

import app.content.ContentItem
import app.image.SdkConfig
import app.reader.TrialAccessTask
import app.trial.BookReadTrialFeature
import app.view.ViewState
import com.pelnetec.talnenia.tools.download.DownloadListTask
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.HttpMethod

/** Several suspend blocks sharing one class; [kind] selects which one runs. */
@Suppress("UNCHECKED_CAST")
class ActionContinuation(
    private val owner: Any?,
    private val data: Any?,
    private val extra: Any?,
    private val extra2: Any?,
    private val kind: Int,
) {
    /**
     * Puts the code in data, the email in extra and the mobile in extra2, which is the order
     * branch 3 reads them back in.
     */
    constructor(api: SdkConfig, email: String, mobile: String, code: String) :
        this(api, code, email, mobile, 3)

    constructor(newData: Ref.ObjectRef<Any?>, store: p5.x_2<Any?>, version: Ref.IntRef) :
        this(null, newData, store, version, 1)

    constructor(store: p5.x_2<Any?>, context: CoroutineContext, transform: Function2<Any?, Any?, Any?>) :
        this(null, store, context, transform, 2)

    /**
     * Kinds outside 0 to 3 fall to the trial-access branch. Arguments of the wrong type for the
     * chosen kind fail with a ClassCastException at the first cast.
     */
    suspend operator fun invoke(): Any? = when (kind) {
        0 -> {
            val conflictOwner = owner as ConflictOwner
            // The DownloadListTask is passed as the block that runs on Dispatchers.IO, so its
            // result becomes this call's result.
            withContext(
                Dispatchers.IO,
                DownloadListTask(conflictOwner.repository, extra2 as String, data as List<*>, extra as String, null, 4),
            )
        }

        1 -> {
            val newData = data as Ref.ObjectRef<Any?>
            val store = extra as p5.x_2<Any?>
            val version = extra2 as Ref.IntRef
            // If reading fails with p5.b_2, the version comes from store.j with the data as it
            // stood. When i() itself threw, that is whatever newData held before this call.
            try {
                newData.element = store.i()
                version.element = store.g().d()
            } catch (corruption: p5.b_2) {
                version.element = store.j(newData.element, true)
            }
            Unit
        }

        2 -> {
            val store = data as p5.x_2<Any?>
            val current = p5.x_2.f(store, true) as p5.d_2<Any?>
            val newData = withContext(
                extra as CoroutineContext,
                nz.c_2(extra2 as Function2<Any?, Any?, Any?>, current, null),
            )
            val value = current.b
            // A null value counts as hash 0, so a null value passes only when the stored hash c is
            // also 0.
            if ((value?.hashCode() ?: 0) != current.c) {
                throw IllegalStateException("Data in DataStore was mutated but DataStore is only compatible with Immutable types.")
            }
            // The store is written only when the transform's result is not equal to the current
            // data, so an unchanged result skips store.j.
            if (current.b != newData) {
                store.j(newData, true)
            }
            newData
        }

        3 -> {
            val api = owner as SdkConfig
            val session = api.sdkSession
            val httpClient = api.httpClient
            val request = HttpRequestBuilder()
            // The check-code path is resolved against the session's base URL and written into the
            // request's URL builder.
            h.TextAndRequestHelpers.takeUrlFrom(api.sdkSession.baseUrl(), "/v2/user/checkcode", request.url)
            request.parameter("email", extra as String)
            request.parameter("mobile", extra2 as String)
            request.parameter("verificationCode", data as String)
            request.header("X-WS-DeviceInformation", session.deviceInfo)
            // The token header carries a null value when the user store holds no token.
            request.header("X-WS-Token", session.userStore.getToken()?.accessToken)
            com.google.android.gms.internal.play_billing.g0_2.y(request, HttpMethod.Get, request, httpClient).execute()
        }

        else -> {
            val feature = owner as BookReadTrialFeature
            feature.accessController.tryAcquire(
                TrialAccessTask(feature, data as ContentItem, extra as ViewState, extra2 as kotlinx.coroutines.CoroutineScope, null),
            )
            // This branch always returns Unit, whatever tryAcquire returns.
            Unit
        }
    }
}
