/*
 * Header-building function that adds device-information, signature, code-token and access-token
 * headers to a request. invoke ignores its HeadersBuilder argument and writes through the captured
 * requestBuilder instead, reading the token from user settings on every call.
 */
package app.network2

import app.entity.Token
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.http.HeadersBuilder

class SignedHeaders(
    private val requestBuilder: HttpRequestBuilder,
    private val source: AuthRepository,
    private val signInfo: String,
    private val codeToken: String
) : Function1<HeadersBuilder, Unit> {

    // header() skips null values
    override fun invoke(headersbuilder: HeadersBuilder) {
        val deviceInfo = source.environment.userAgent
        requestBuilder.header("X-WS-DeviceInformation", deviceInfo)
        requestBuilder.header("X-WS-SignInfo", signInfo)
        requestBuilder.header("X-WS-CodeToken", codeToken)

        val token: Token? = source.environment.userSettings.readToken()
        requestBuilder.header("X-WS-Token", token?.accessToken)
    }
}
