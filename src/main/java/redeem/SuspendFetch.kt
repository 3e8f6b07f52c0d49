/*
 * Gets the SDK's repository, then hands e_2.j0 its session coroutine context and a
 * FetchSuspendLambda built from repository, key, value and kind.
 */
package redeem

import com.bumptech.glide.e_2
import app.sync3.FetchSuspendLambda
import app.tts4.SdkInitializer

suspend fun suspendFetch(kind: Int, key : String, value : Long) :  Any? {
    val repository = SdkInitializer.requireSdk().repository
    return e_2.j0(
        repository.session.coroutineContext,
        FetchSuspendLambda(repository, key, value, null, kind)
    )
}
