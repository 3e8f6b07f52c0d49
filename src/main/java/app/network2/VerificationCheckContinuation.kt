/*
 * Runs one of two unrelated tasks picked by kind. Kind 0 sends a GET to the checkcodeWithSign
 * endpoint, passing email, mobile and the code as parameters and the device and sign info as
 * headers. Any other kind runs speech synthesis. In that path email, mobile and verificationCode
 * become the primary query, secondary query and filter mode. Each nullable dependency is
 * force-unwrapped only in the path that uses it.
 */
package app.network2

import app.http.RequestMethod
import app.manager.SpeechTtsHolder
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import speech.SpeechTtsAudio
import speech.SpeechTtsSynthesisRequest
import app.parcel.TextBuilder
import app.tts6.FetchOptions
import app.tts6.ServerTtsEngine
import app.ui2.UiUtils
import com.google.android.gms.internal.play_billing.g0_2

class VerificationCheckContinuation(
    private val kind: Int,
    private val repository: AuthRepository?,
    private val options: FetchOptions?,
    private val engine: ServerTtsEngine?,
    private val email: String,
    private val mobile: String,
    private val verificationCode: String,
    private val signInfo: String?,
) {
    suspend fun invoke(): Any? = if (kind == 0) checkCodeWithSign() else synthesize()

    private suspend fun checkCodeWithSign(): Any? {
        // Throws NullPointerException if kind 0 is built without a repository.
        val repository = repository!!
        val binding = repository.client
        val request = RequestBuilder().apply {
            TextBuilder.applyUrl(repository.environment.getBibleEndpoint(), "/v3/user/checkcodeWithSign", url)
            UiUtils.putPrefIfNotNull(this, "email", email)
            UiUtils.putPrefIfNotNull(this, "mobile", mobile)
            UiUtils.putPrefIfNotNull(this, "verificationCode", verificationCode)
            headers()
            UiUtils.putStringIfNotNull(this, "X-WS-DeviceInformation", repository.environment.userAgent)
            UiUtils.putStringIfNotNull(this, "X-WS-SignInfo", signInfo)
        }
        return g0_2.y(
            request,
            RequestMethod.Get,
            request,
            binding
        ).fetch()
    }

    private suspend fun synthesize(): SpeechTtsAudio? {
        // The synthesis path needs both engine and options to be non-null, or !! throws.
        val container = engine!!.container
        // enabled picks synthesize over synthesizeAlternate; both get a request built from the
        // same three fields.
        return if (options!!.enabled) {
            (container.service as SpeechTtsHolder).synthesizer.synthesize(
                SpeechTtsSynthesisRequest(
                    primaryQuery = email,
                    secondaryQuery = mobile,
                    filterMode = verificationCode,
                )
            )
        } else {
            val tts = container.service as SpeechTtsHolder
            val request = SpeechTtsSynthesisRequest(
                primaryQuery = email,
                secondaryQuery = mobile,
                filterMode = verificationCode,
            )
            tts.synthesizer.synthesizeAlternate(request)
        }
    }
}
