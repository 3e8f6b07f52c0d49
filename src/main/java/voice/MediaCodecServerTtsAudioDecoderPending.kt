package voice

import common.InstanceFactory
import http.HttpMethod
import request.BodyRequest
import request.GetRequest
import request.RequestDefaults
import request.RequestSpec
import java.util.HashMap

/**
 * Members of MediaCodecServerTtsAudioDecoder that nothing in the app calls; moved out unchanged:
 * they need an HTTP library's request internals (common.InstanceFactory, http.HttpMethod, request.*).
 */
// class MediaCodecServerTtsAudioDecoder : InstanceFactory {
private class MediaCodecServerTtsAudioDecoderPending {

    fun create(): Any = DecoderInstance()

    companion object {
        @JvmStatic
        fun newRequest(method: HttpMethod): RequestSpec {
            // Only GET gets a cleared body and a fresh, empty header map; POST and every other
            // method get a plain BodyRequest.
            return when (method) {
                HttpMethod.GET -> {
                    val request = GetRequest(0)
                    request.body = null
                    RequestDefaults.ensureLoaded()
                    request.headers = HashMap()
                    request
                }

                HttpMethod.POST -> BodyRequest(0)

                else -> BodyRequest(0)
            }
        }
    }
}
