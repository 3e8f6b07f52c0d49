package app.request

import api.entity.ApiResponse
import app.image.SdkConfig
import io.ktor.client.statement.HttpResponse

/** Runs one backend request of a sync step and hands back its payload. */
object RequestRunner {
    /**
     * Sends [request] (it returns the raw [HttpResponse]) and decodes the answer with [decode] (a
     * ResponseFetcher method). Gives the payload when the envelope's errno is 200 and null otherwise,
     * so a refused call ends the caller's step without data. An errno of 401 first marks the token of
     * [sdk] invalid, as the API layer does. Failures to send or decode propagate.
     */
    suspend fun execute(
        sdk: Any?,
        request: suspend () -> Any?,
        decode: suspend (HttpResponse) -> Pair<ApiResponse<*>, String>,
    ): Any? {
        val envelope = decode(request() as HttpResponse).first
        if (envelope.errno == 200) return envelope.data
        if (envelope.errno == 401) (sdk as SdkConfig).userSettings.setTokenInvalid(true)
        return null
    }
}
