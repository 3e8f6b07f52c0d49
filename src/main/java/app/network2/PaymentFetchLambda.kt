/*
 * Turns an HTTP response into an ApiResponse and returns it together with the raw body text. The
 * envelope is parsed first with an untyped JsonElement payload so that errno can be checked. Only
 * errno 200 leads to a second parse with the payload type chosen by variant. Any other code yields
 * an envelope built from errno, msg and errDetail. If reading or parsing fails, the response and
 * the raw text are passed to ErrorReporter.
 */
package app.network2

import api.entity.ApiResponse
import app.entity.RemoteItem
import app.errors.ErrorReporter
import app.image.SdkConfig
import app.api.ApiHolder
import app.shelf.entity.HighlightData
import app.shelf.entity.ShelfSyncResponse
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlin.text.Charsets
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement

internal class PaymentFetchLambda(
    private val variant: Int,
    private val baseClient: SdkConfig,
) : suspend (HttpResponse) -> Pair<ApiResponse<*>?, String> {
    /**
     * Variants 0 to 3 each select a fixed payload type, and any other value, such as 7 or -1,
     * falls back to a list of HighlightData. Every choice is nullable, so a null data field still
     * parses.
     */
    private fun dataSerializer(): KSerializer<*> = when (variant) {
        0 -> ShelfSyncResponse.serializer().nullable
        1 -> AiChapterHighlightsData.serializer().nullable
        2 -> ListSerializer(
            ResourceDetail.serializer()
        ).nullable
        3 -> ListSerializer(RemoteItem.serializer()).nullable
        else -> ListSerializer(HighlightData.serializer()).nullable
    }

    override suspend fun invoke(response: HttpResponse): Pair<ApiResponse<*>?, String> {
        // Declared outside the try so the catch block can report the body text. It stays empty if
        // bodyAsText itself fails.
        var raw = ""
        try {
            val bodyStr = response.bodyAsText(Charsets.UTF_8)
            raw = bodyStr
            // The envelope is decoded first; the typed payload is only decoded on success.
            var codeResp: ApiResponse<*> = ApiHolder.json.decodeFromString<ApiResponse<*>>(
                ApiResponse.serializer(JsonElement.serializer()), bodyStr
            )
            val successCode = 200
            if (codeResp.errno == successCode) {
                codeResp = ApiHolder.json.decodeFromString<ApiResponse<*>>(
                    ApiResponse.serializer(dataSerializer()), bodyStr
                )
            } else {
                // The error envelope is rebuilt from errno, msg and errDetail only, without
                // carrying over the payload from the first parse.
                val bodyStr = codeResp.errno
                val msg = codeResp.msg
                codeResp = ApiResponse(
                    errno = bodyStr,
                    msg = msg,
                    errDetail = codeResp.errDetail,
                )
            }
            return Pair(codeResp, raw)
        } catch (e: Exception) {
            // Reports the response and the raw body before the exception is logged.
            ErrorReporter.report(baseClient, response, raw)
            // does not return
            ErrorReporter.logError(baseClient, e)
        }
    }
}
