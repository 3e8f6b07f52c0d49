/*
 * Sends an SSO login POST to the auth server host and decodes the reply into an ApiResponse of
 * AuthLoginResponse. The config, the auth repository and the client-id provider are read by
 * casting fields of the SdkRepository holder. The request body is a JSON object with appId,
 * clientId and four null credential fields. The reply text is decoded twice: once with a generic
 * JsonElement payload to read the code, then as the typed login response when the code calls for
 * it.
 */
package app.network2

import api.entity.ApiResponse
import app.core2.TaggedDispatcher
import app.entity.AuthLoginResponse
import app.http.MediaTypes
import app.http.RequestMethod
import app.image.SdkConfig
import app.manager.ClientIdProvider
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.response.ResponseReader
import app.api.ApiHolder as JsonProvider
import app.parcel.TextBuilder
import app.types.ResponseTypes
import app.ui2.UiUtils
import app.error.ApiException
import app.util7.ReaderUtils
import app.util9.TaskDispatcher
import com.google.android.gms.internal.play_billing.g0_2
import io.sentry.android.sqlite.SdkRepository
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

class SsoLoginContinuation(
    private val holder: SdkRepository,
) {
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun invoke(): ApiResponse<*> {
        val appContext = holder.b as SdkConfig
        // Chained casts throw ClassCastException if the holder's fields hold other types.
        val binding = (holder.c as TaskDispatcher).taskArg as AuthRepository
        val requestBinding = binding.tokenInfo
        val request = RequestBuilder().apply {
            TextBuilder.applyUrl(appContext.getAuthServerHost(), "/auth/sso/login", url)
            UiUtils.putStringIfNotNull(this, "X-WS-SkipSessionHeaders", "1")
            SdkRepository.applyHeaders(holder, this, null)
            ReaderUtils.setContentType(this, MediaTypes.json)
            body = TaggedDispatcher(19).apply {
                putElement("appId", JsonPrimitive(appContext.environment.appId))
                putElement("clientId", JsonPrimitive((holder.d as ClientIdProvider).getClientId()))
                // JsonPrimitive of a null String yields JsonNull, so these keys are sent with null
                // values rather than left out.
                putElement("credentialId", JsonPrimitive(null as String?))
                putElement("challengeId", JsonPrimitive(null as String?))
                putElement("challenge", JsonPrimitive(null as String?))
                putElement("signature", JsonPrimitive(null as String?))
                AvailabilityStatus.appendTo(this, null as String?)
            }.createSnapshot()
            // typeOf keeps the full JsonObject type, so the body type info matches the snapshot
            // assigned above.
            val bodyKType = typeOf<JsonObject>()
            TextBuilder.setBodyTypeInfo(JsonObject::class.java, bodyKType.javaType, bodyKType, this)
        }
        val response = g0_2.y(
            request,
            RequestMethod.Post,
            request,
            requestBinding
        ).fetch()
        try {
            // The body is read once as text, so the same string can be decoded more than once
            // below.
            val body = ResponseReader.read(response, ResponseTypes.text) as String
            val json = JsonProvider.json
            // The JsonElement payload accepts any data shape, so this pass only needs code,
            // message and error to parse.
            val wrapper = json.decodeFromString(ApiResponse.serializer(JsonElement.serializer()), body)
            return when (wrapper.code) {
                // Codes 0 and 200 need the full decode; if it fails, the exception reaches the
                // outer catch and becomes a 500.
                0, 200 -> json.decodeFromString(ApiResponse.serializer(AuthLoginResponse.serializer()), body)
                // Code 7002 may or may not carry a login payload
                7002 -> try {
                    // For 7002, a failed typed decode is caught locally and does not become a 500.
                    json.decodeFromString(ApiResponse.serializer(AuthLoginResponse.serializer()), body)
                } catch (e: SerializationException) {
                    // The fallback keeps code, message and error from the first pass but carries
                    // no login data.
                    ApiResponse<AuthLoginResponse>(wrapper.code, wrapper.message, error = wrapper.error)
                }
                else -> ApiResponse<AuthLoginResponse>(wrapper.code, wrapper.message, error = wrapper.error)
            }
        } catch (e: SerializationException) {
            // Every decoding failure not caught above, the first pass included, surfaces as
            // ApiException with status 500.
            throw ApiException(500, "\u8ba4\u8bc1\u54cd\u5e94\u683c\u5f0f\u5f02\u5e38", null)
        }
    }
}
