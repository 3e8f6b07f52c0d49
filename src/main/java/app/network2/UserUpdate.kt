/*
 * Posts a user update to /v2/user/update under the SdkConfig apiHost, using the HttpClient from
 * context.second. The mode sets updateType and decides which parameter names carry credential and
 * verificationCode. The result of executing the statement is returned.
 */
package app.network2

import com.google.android.gms.internal.play_billing.g0_2
import app.image.SdkConfig
import app.holder.DispatchHolder
import app.util.ByteUtils
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

// mode 0 updates the email, mode 1 the mobile number, any other mode the password
class UserUpdate(
    private val mode: Int,
    private val context: DispatchHolder,
    private val credential: String,
    private val verificationCode: String,
) {
    suspend operator fun invoke(): Any? {
        val client = context.second as HttpClient
        val builder = HttpRequestBuilder()
        h.TextAndRequestHelpers.takeUrlFrom((context.first as SdkConfig).apiHost, "/v2/user/update", builder.url)
        when (mode) {
            0 -> {
                // Ktor's parameter adds to the URL query, so for email and mobile the credential
                // and code travel in the URL even though the request is a POST.
                builder.parameter("updateType", "email")
                builder.parameter("email", credential)
                builder.parameter("verificationCode", verificationCode)
            }
            1 -> {
                builder.parameter("updateType", "mobile")
                builder.parameter("mobile", credential)
                builder.parameter("verificationCode", verificationCode)
            }
            else -> {
                builder.parameter("updateType", "password")
                // In this branch the code is sent under registerVerificationCode rather than
                // verificationCode.
                builder.parameter("registerVerificationCode", verificationCode)
                // The password goes out only signed, as X-WS-SignInfo, and never in the URL.
                builder.header("X-WS-SignInfo", ByteUtils.encode(credential))
            }
        }
        // Nothing is sent until execute() runs the statement.
        val statement: HttpStatement = g0_2.y(builder, HttpMethod.Post, builder, client)
        return statement.execute()
    }
}
