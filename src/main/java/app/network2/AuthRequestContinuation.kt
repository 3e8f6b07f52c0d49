/*
 * Sends one of four POST requests to the Bible endpoint taken from the repository's environment,
 * picked by kind. Kinds 0 and 2 add auth headers built from the verification token and send a JSON
 * body that carries signInfo as deviceId. Kinds 1 and 3 instead put the token in as
 * verificationCodeToken and send the user agent and signInfo as headers. Each request goes to
 * g0_2.y together with the client binding, and the untyped fetch() result is returned.
 */
package app.network2

import app.content.JsonBody
import app.http.FormFieldsBuilder
import app.http.RequestMethod
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.parcel.TextBuilder
import app.ui2.UiUtils
import app.utils.AppUtils
import app.utils.openUrl
import com.google.android.gms.internal.play_billing.g0_2

class AuthRequestContinuation(
    private val kind: Int,
    private val client: AuthRepository,
    private val verificationToken: String,
    private val signInfo: String,
) {
    /**
     * Any kind other than 0, 1 or 2 (for example -1 or 5) falls through to resetPassword.
     */
    suspend operator fun invoke(): Any? = when (kind) {
        0 -> checkAndAdd()
        1 -> registration()
        2 -> deleteDevice()
        else -> resetPassword()
    }

    private suspend fun checkAndAdd(): Any? {
        val appContext = client.environment
        val binding = client.client
        // The path is appended to the endpoint by plain string concatenation, so the endpoint's
        // own form, including any trailing slash, carries into the URL.
        val url = appContext.getBibleEndpoint() + "/v2/user/device/checkAndAdd"
        val request = RequestBuilder().apply {
            openUrl(this, url)
            client.addAuthHeaders(this, verificationToken)
            val form = FormFieldsBuilder(2)
            // signInfo, not a separate device id, fills the deviceId field.
            form.append("deviceId", signInfo)
            body = JsonBody(form.build())
            setBodyType(null)
        }
        return g0_2.y(
            request,
            RequestMethod.Post,
            request,
            binding
        ).fetch()
    }

    private suspend fun registration(): Any? {
        val appContext = client.environment
        val binding = client.client
        val request = RequestBuilder().apply {
            // applyUrl writes the joined endpoint and path into this builder's url.
            TextBuilder.applyUrl(appContext.getBibleEndpoint(), "/v3/user/registration", url)
            UiUtils.putPrefIfNotNull(this, "verificationCodeToken", verificationToken)
            headers()
            UiUtils.putStringIfNotNull(this, "X-WS-DeviceInformation", appContext.userAgent)
            UiUtils.putStringIfNotNull(this, "X-WS-SignInfo", signInfo)
        }
        return g0_2.y(
            request,
            RequestMethod.Post,
            request,
            binding
        ).fetch()
    }

    /**
     * Matches checkAndAdd in every step except the path.
     */
    private suspend fun deleteDevice(): Any? {
        val appContext = client.environment
        val binding = client.client
        val url = appContext.getBibleEndpoint() + "/v2/user/device/del"
        val request = RequestBuilder().apply {
            openUrl(this, url)
            client.addAuthHeaders(this, verificationToken)
            val form = FormFieldsBuilder(2)
            form.append("deviceId", signInfo)
            body = JsonBody(form.build())
            setBodyType(null)
        }
        return g0_2.y(
            request,
            RequestMethod.Post,
            request,
            binding
        ).fetch()
    }

    /**
     * Matches registration in every step except the path.
     */
    private suspend fun resetPassword(): Any? {
        val appContext = client.environment
        val binding = client.client
        val request = RequestBuilder().apply {
            TextBuilder.applyUrl(appContext.getBibleEndpoint(), "/v3/user/resetpassword", url)
            UiUtils.putPrefIfNotNull(this, "verificationCodeToken", verificationToken)
            headers()
            UiUtils.putStringIfNotNull(this, "X-WS-DeviceInformation", appContext.userAgent)
            UiUtils.putStringIfNotNull(this, "X-WS-SignInfo", signInfo)
        }
        return g0_2.y(
            request,
            RequestMethod.Post,
            request,
            binding
        ).fetch()
    }
}
