/*
 * Turns HTTP responses from the server into ApiResponse envelopes with typed payloads. Each method
 * decodes the body twice. It reads the body text as UTF-8, then decodes it once with a JsonElement
 * payload to get errno, msg and errDetail. Only when errno is 200 does it decode the same text
 * again with the method's own payload serializer. The methods differ only in that serializer. Each
 * returns the envelope paired with the raw text, or, on any exception, logs the response and body
 * with ErrorReporter2 and yields what reportFailure gives.
 */
package app.network2

import api.entity.ApiResponse
import app.api.ApiHolder
import app.entity.ArtifactMetadata
import app.image.SdkConfig
import app.order.entity.CoverInfo
import app.order.entity.NotificationList
import app.redeem.RedeemRecordEntity
import app.shelf.entity.BookmarkList
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.JsonElement
import reporting.ErrorReporter2
import search.entity.MovieInfo
import kotlin.Pair as l

/** Members of ResponseFetcher that nothing in the app calls; moved out unchanged: their payload types (RedeemRecordEntity, ArtifactMetadata, ArtifactRecord, NotificationList, CoverInfo, MovieInfo) exist nowhere, and BookmarkList's companion hands out ShelfMutationResponseSerializer, which exists nowhere. */
private class ResponseFetcherPending(private val sdk: SdkConfig) {
    /**
     * Same two-pass decoding as fetchSessionList, with a RedeemRecordEntity payload. The body is
     * identical to fetchRedeemRecords.
     */
    suspend fun fetchSessionDetails(ctx: HttpResponse): l<ApiResponse<RedeemRecordEntity?>, String> {
        // Declared outside the try so that the catch block can log whatever body text was read
        // before the failure.
        var rawBody = ""
        return try {
            // The response is read only here; both decoding passes work on this one string.
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            // A JsonElement payload accepts data of any shape, so this pass fails only on
            // malformed text or a broken envelope. That lets errno be read even when the data
            // would not fit the typed payload.
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // Example: errno 200 leads to the typed second pass; errno 401 keeps only the envelope
            // fields.
            val result = if (envelope.errno == 200) {
                // The nullable serializer lets a null data field decode to a null payload. Data of
                // the wrong shape throws here and ends in the catch block.
                json.decodeFromString(
                    ApiResponse.serializer(RedeemRecordEntity.serializer().nullable),
                    rawBody
                )
            } else {
                // The typed payload is never decoded on this path, so error data of any shape
                // cannot make the call fail.
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            // The raw text goes back with the result so that callers can inspect exactly what the
            // server sent.
            l(result, rawBody)
        } catch (e: Exception) {
            // Logging runs first, with the response and the body read so far. The exception is
            // then reported, and reportFailure's value becomes the method's result.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a BookmarkList payload.
     */
    suspend fun fetchSessionStatus(ctx: HttpResponse): l<ApiResponse<BookmarkList?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // The second pass runs only when errno is 200, so a decoding failure in the
            // BookmarkList payload can only come from a successful answer.
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(BookmarkList.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of ArtifactMetadata.
     */
    suspend fun fetchAccountUsage(ctx: HttpResponse): l<ApiResponse<List<ArtifactMetadata>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                // The payload here is a list. A JSON array decodes to a list of its elements, an
                // empty array to an empty list, and a null data field to null because of nullable.
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(ArtifactMetadata.serializer()).nullable),
                    rawBody
                )
            } else {
                // As in every method here, a non-200 answer carries no list at all, not even an
                // empty one.
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of ArtifactRecord.
     */
    suspend fun fetchBillingHistory(ctx: HttpResponse): l<ApiResponse<List<ArtifactRecord>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // Every element of the array must decode as ArtifactRecord; one bad element makes the
            // whole pass throw into the catch block.
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(ArtifactRecord.serializer()).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            // Both the typed and the envelope decoding failures arrive here, as does a failure to
            // read the body.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of NotificationList.
     */
    suspend fun fetchCatalogItems(ctx: HttpResponse): l<ApiResponse<List<NotificationList>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // The errno check compares with 200 only, so any other value, including other 2xx
            // codes, takes the envelope-only path.
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(NotificationList.serializer()).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding; on 200 the payload is decoded as a list of CoverInfo.
     */
    suspend fun fetchUserPreferences(ctx: HttpResponse): l<ApiResponse<List<CoverInfo>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // Decoding uses ApiHolder.json, the same instance as the first pass, so both passes
            // read the text under one configuration.
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(CoverInfo.serializer()).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding, with a RedeemRecordEntity payload, identical to fetchSessionDetails.
     */
    suspend fun fetchRedeemRecords(ctx: HttpResponse): l<ApiResponse<RedeemRecordEntity?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // Decodes with the same serializer as fetchSessionDetails, so for the same response
            // both methods yield equal results.
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(RedeemRecordEntity.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same two-pass decoding as fetchSessionList, with a MovieInfo payload.
     */
    suspend fun fetchMovieInfo(ctx: HttpResponse): l<ApiResponse<MovieInfo?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // A MovieInfo payload that decodes to null still gives an envelope with errno 200, so
            // callers must check the payload as well as errno.
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(MovieInfo.serializer().nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            // The raw body logged here holds only the text read before the failure; if reading the
            // body threw, nothing from it is logged.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }
}
