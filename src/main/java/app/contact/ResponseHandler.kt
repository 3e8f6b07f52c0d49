/*
 * Sends one authenticated request through the SSO manager's host API and turns the reply into a
 * login response or a failure. The reply code is stored in the shared IntRef before any check, so
 * the caller can read it even when the call fails. Any code other than 0 or 200 is mapped to an
 * error with the response message and handed to SsoLoginManager.fail.
 */
package app.contact

import app.entity.AuthLoginResponse
import app.entity.ProtectedBookAction
import kotlin.jvm.internal.Ref.IntRef

class ResponseHandler(
    private val manager: SsoLoginManager,
    private val appKey: String,
    private val userId: String,
    private val action: ProtectedBookAction,
    private val deviceId: String,
    private val statusCode: IntRef,
    private val token: Long,
    private val request: PendingRequest
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        val host = manager.host
        val response = host.api.send(appKey, userId, action, deviceId, token, request)
        val code = response.code
        val data = response.data
        statusCode.element = code
        // 0 and 200 both mean the call succeeded
        val error = if (code != 0 && code != 200) {
            AuthErrorMapper.fromStatus(code, response.message)
        } else {
            null
        }
        if (error == null) {
            // A success code whose data is not an AuthLoginResponse fails this cast.
            return data as AuthLoginResponse
        }
        return SsoLoginManager.fail(error)
    }
}
