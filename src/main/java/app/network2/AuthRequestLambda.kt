/*
 * Builds and sends one of two auth HTTP calls on the client held by the AuthRepository, and the
 * kind given at construction picks which one. Both calls read the endpoint base and the user agent
 * from the repository's environment each time they run, so every invocation uses the current
 * values.
 */
package app.network2

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.headers
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom

// Auth requests, chosen by kind:
//   kind 0: GET  bibleEndpoint/v2/user/codetoken
//   kind 1: POST bibleEndpoint/v2/login with a fixed X-WS-Sign header
class AuthRequestLambda(
    private val kind: Int,
    private val session: AuthRepository,
) {

    suspend operator fun invoke(): HttpResponse {
        // Only kind 0 selects the codetoken GET. Any other value, including a negative one, falls
        // through to the login POST.
        when (kind) {
            0 -> {
                val ctx = session.environment
                val client = session.client
                return client.get {
                    url {
                        // takeFrom parses the whole joined string, so getBibleEndpoint must return
                        // a full base URL without a trailing slash, or the path gets a double
                        // slash.
                        takeFrom(ctx.getBibleEndpoint() + "/v2/user/codetoken")
                    }
                    headers {
                        header("X-WS-DeviceInformation", ctx.userAgent)
                    }
                }
            }
            else -> {
                val ctx = session.environment
                val client = session.client
                return client.post {
                    url {
                        takeFrom(ctx.getBibleEndpoint() + "/v2/login")
                    }
                    headers {
                        header("X-WS-DeviceInformation", ctx.userAgent)
                        // This differs from CredentialRequestLambda kind 1: the sign header here
                        // is the fixed value below, not a credential supplied by the caller.
                        header("X-WS-LoginType", AuthMethod.Password.value)
                        header(
                            "X-WS-Sign",
                            "ieSNGqlaYZ4vy6lpD/0djeORZg0zL1lK8kLofs4OWhpuiq/qixXEBq/USwoYCswjE1KRfpNo7osoByAfadv7aeJqkix/CrS3dcPHfZ03o6UTHNxzA/kWy5vOEns0ACDwIt1BJLaPKakpIuc7W3NPE2AwOwRUJdnXk3jYtqHaJYQ="
                        )
                    }
                }
            }
        }
    }
}
