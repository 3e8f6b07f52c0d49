/*
 * Points a request at the verification-code endpoint of the environment's host. It then attaches
 * email, mobile, language, code type and token as query parameters, along with a fixed tokenType
 * of 3.
 */
package app.network2

import app.constants.AccountAction
import app.parcel.TextBuilder
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.parameter
import io.ktor.http.URLBuilder

class SendVerificationCodeBlock(
    private val client: AuthRepository,
    private val builder: HttpRequestBuilder,
    private val email: String?,
    private val mobile: String?,
    private val language: String?,
    private val codeType: AccountAction,
    private val token: String?,
) : (URLBuilder, URLBuilder) -> Unit {

    override fun invoke(url: URLBuilder, params: URLBuilder) {
        TextBuilder.applyUrl(
            client.environment.getBibleEndpoint(), "/v2/user/code", url
        )
        // Ktor's parameter skips null values, so any of email, mobile, language or token that is
        // null is left out of the query.
        builder.parameter("email", email)
        builder.parameter("mobile", mobile)
        builder.parameter("language", language)
        builder.parameter("codeType", codeType.getValue())
        builder.parameter("token", token)
        builder.parameter("tokenType", 3)
    }
}
