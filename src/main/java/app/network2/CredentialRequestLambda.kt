package app.network2

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom

// Requests that carry a credential, chosen by kind:
//   kind 0: GET  bibleEndpoint/v2/user/device/list with auth headers
//   kind 1: POST bibleEndpoint/v2/login with the credential as X-WS-Sign header
//   kind 2: POST bibleEndpoint/v2/refreshtoken with the credential as X-WS-RefreshToken header
class CredentialRequestLambda(
    private val kind: Int,
    private val session: AuthRepository,
    private val credential: String,
) {

    suspend operator fun invoke(): HttpResponse {
        // Any kind other than 0 or 1 sends the refresh-token request.
        when (kind) {
            0 -> {
                val client = session.client
                val url = session.environment.getBibleEndpoint() + "/v2/user/device/list"
                return client.get {
                    this.url(url)
                    // applyAuthHeaders supplies every header for this request. This branch adds no
                    // device-information header of its own.
                    session.applyAuthHeaders(this, credential)
                }
            }
            1 -> {
                val ctx = session.environment
                val client = session.client
                return client.post {
                    url {
                        takeFrom(ctx.getBibleEndpoint() + "/v2/login")
                    }
                    headers {
                        header("X-WS-DeviceInformation", ctx.userAgent)
                        header("X-WS-LoginType", AuthMethod.Password.value)
                        // This is the same login request as AuthRequestLambda kind 1, with a
                        // caller-given sign in place of the fixed one.
                        header("X-WS-Sign", credential)
                    }
                }
            }
            else -> {
                val client = session.client
                val ctx = session.environment
                return client.post {
                    url {
                        takeFrom(ctx.getBibleEndpoint() + "/v2/refreshtoken")
                    }
                    headers {
                        header("X-WS-DeviceInformation", ctx.userAgent)
                        // Here the credential is sent as a refresh token, and no login-type header
                        // is set.
                        header("X-WS-RefreshToken", credential)
                    }
                }
            }
        }
    }
}
