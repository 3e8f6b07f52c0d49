/*
 * Callback for the launcher that LaunchTask registers; it acts only if it is the one that removes
 * this exact request from owner.pending.
 */
package app.sso

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/** 接收来源返回结果，同一请求只回调一次。 */
internal class ResultHandler(
    private val owner: SsoSessionManager,
    private val requestKey: String,
    private val request: OnceResultCallback,
) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (owner.pending.remove(requestKey, request)) {
            owner.releaseRequest(request)
            val resultCode = result.resultCode
            val data = result.data
            // completed flips from false to true at most once, so onResult runs a single time.
            if (request.completed.compareAndSet(false, true)) {
                request.onResult(resultCode, data)
            }
        }
    }
}
