/*
 * Turns ktor HTTP responses into pairs of a decoded ApiResponse and the exact body text that was
 * read, using a set of suspend methods that all follow the same steps. Each method reads the body,
 * decodes a generic envelope, and decodes the typed payload only on success. On any exception it
 * logs the response with the text read so far and hands the exception to ErrorReporter2. The only
 * state held is the SdkConfig passed to those error calls, and every decode goes through the
 * shared ApiHolder.json instance. Methods differ only in the payload serializer, so any change to
 * the steps has to be repeated in each method.
 */
package app.network2

import api.entity.ApiResponse
import app.entity.SyncData
import app.entity.UserProfile
import com.pelnetec.talnenia.entity.home.WidgetVersionEntity as StatsRecord
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity as SyncBatch
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity as SyncItem
import app.image.SdkConfig
import app.order.entity.WalletBalanceEntity
import app.shelf.entity.SyncRecord
import com.pelnetec.talnenia.network.SyncPurchasedResponse as ResourceWrapper
import app.api.ApiHolder
import entity.store.serializers.ChannelConfig
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.entity.store.ResourceDetailEntity as Product
import entity.store.serializers.Review
import entity.store.serializers.Subject
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import reporting.ErrorReporter2
import speech.SpeechTtsVoicesPage
import kotlin.Pair as l
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.builtins.nullable

// Reads a response body and decodes it as an ApiResponse envelope; the typed
// payload is decoded only when the envelope reports status 200.
class ResponseFetcher(private val sdk: SdkConfig) {
    /**
     * Decodes the response with a nullable Subject payload and pairs it with the body text. The
     * steps below recur unchanged in every method of this class, so they are explained once here.
     */
    suspend fun fetchSessionList(ctx: HttpResponse): l<ApiResponse<Subject?>, String> {
        // Declared outside the try so the catch block can log whatever text was read. If
        // bodyAsText itself throws, the variable still holds its initial value and that is what
        // gets logged.
        var rawBody = ""
        return try {
            // UTF-8 is given as the charset to fall back on when the response declares none. The
            // text is kept for the second decode and for the returned pair.
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            // Both passes use this one shared Json instance, so its settings apply to the envelope
            // and the payload alike.
            val json = ApiHolder.json
            // The first pass decodes the payload only as an untyped JsonElement. This means errno,
            // msg and errDetail can be read even when an error response carries a payload whose
            // shape would not fit the typed serializer.
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            // Only an exact 200 selects the typed path. For example, errno 201 or 0 goes to the
            // else branch and no payload is decoded.
            val result = if (envelope.errno == 200) {
                // The second pass parses the same text again with the payload serializer. Because
                // of .nullable, a JSON null payload decodes to null instead of throwing, so a 200
                // result can still carry no payload.
                json.decodeFromString(
                    ApiResponse.serializer(Subject.Companion.serializer().nullable),
                    rawBody
                )
            } else {
                // Builds a result of the typed shape from the envelope's code and messages, and
                // the untyped JsonElement payload is dropped. No payload argument is passed, so
                // the payload is whatever the constructor's default gives.
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            // Returning the text alongside the result gives callers the exact body that was
            // decoded.
            l(result, rawBody)
        } catch (e: Exception) {
            // Any Exception from reading or from either decode lands here. The response and the
            // body text are logged before the exception itself is reported.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            // This call is the last expression of the catch block, so its value becomes the
            // method's result and must fit the declared Pair return type.
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same steps as fetchSessionList, but with a nullable String payload.
     */
    suspend fun fetchSessionOptions(ctx: HttpResponse): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                // With String.serializer(), a 200 response whose payload is a JSON object or array
                // fails here and falls through to the catch block, even though the first pass
                // accepted it.
                json.decodeFromString(
                    ApiResponse.serializer(String.serializer().nullable),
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
     * Same steps, with the payload decoded as a nullable list of SyncData.
     */
    suspend fun fetchSessionTokens(ctx: HttpResponse): l<ApiResponse<List<SyncData>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                // ListSerializer decodes each array element with SyncData's serializer. A JSON
                // null gives a null list and an empty array gives an empty list. A single element
                // that cannot be decoded fails the whole decode and sends control to the catch
                // block.
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(SyncData.serializer()).nullable),
                    rawBody
                )
            } else {
                // On a non-200 errno the list is never decoded, so a malformed list inside an
                // error response does not reach the catch block.
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            // When the typed pass is the one that fails, rawBody already holds the full text,
            // which the first pass decoded as an envelope without error.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Same steps, with a nullable SpeechTtsVoicesPage payload decoded by that type's serializer on
     * errno 200.
     */
    suspend fun fetchAccountProfile(ctx: HttpResponse): l<ApiResponse<SpeechTtsVoicesPage?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(SpeechTtsVoicesPage.serializer().nullable),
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
     * Same steps, with a nullable Review payload. fetchReviews below performs identical decoding.
     */
    suspend fun fetchAccountSettings(ctx: HttpResponse): l<ApiResponse<Review?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                // Review's serializer is reached through its Companion, the same serializer that
                // fetchReviews uses.
                json.decodeFromString(
                    ApiResponse.serializer(Review.Companion.serializer().nullable),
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
     * Decodes a nullable String payload exactly as fetchSessionOptions does.
     */
    suspend fun fetchBillingInfo(ctx: HttpResponse): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(String.serializer().nullable),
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
     * Same steps, with the payload decoded as a nullable Int.
     */
    suspend fun fetchNotifications(ctx: HttpResponse): l<ApiResponse<Int?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                // A 200 payload must decode as an Int. For example, 3 passes, while 3.5 or a
                // number beyond Int range makes decoding throw and the catch block runs.
                json.decodeFromString(
                    ApiResponse.serializer(Int.serializer().nullable),
                    rawBody
                )
            } else {
                // An error envelope with a non-numeric payload still returns normally, because the
                // payload is only parsed on the 200 path.
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

    /**
     * Decodes a nullable String payload with the same steps as fetchSessionOptions.
     */
    suspend fun fetchArchive(ctx: HttpResponse): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(String.serializer().nullable),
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
     * Same steps, with a nullable UserProfile payload.
     */
    suspend fun fetchCatalogCategories(ctx: HttpResponse): l<ApiResponse<UserProfile?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(UserProfile.serializer().nullable),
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
     * Same steps, with a nullable WalletBalanceEntity payload.
     */
    suspend fun fetchCatalogTags(ctx: HttpResponse): l<ApiResponse<WalletBalanceEntity?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(WalletBalanceEntity.serializer().nullable),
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
     * Same steps, with a nullable list of SyncBatch. The element rules match fetchSessionTokens:
     * null gives null, an empty array gives an empty list, and one bad element fails the whole
     * decode.
     */
    suspend fun fetchUserDevices(ctx: HttpResponse): l<ApiResponse<List<SyncBatch>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(SyncBatch.serializer()).nullable),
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
     * Same steps, with a nullable list of SyncItem.
     */
    suspend fun fetchUserLogs(ctx: HttpResponse): l<ApiResponse<List<SyncItem>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(SyncItem.serializer()).nullable),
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
     * Same steps, with a nullable list of StatsRecord.
     */
    suspend fun fetchUserAlerts(ctx: HttpResponse): l<ApiResponse<List<StatsRecord>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(StatsRecord.serializer()).nullable),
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
     * Decodes a nullable String payload with the same steps as fetchSessionOptions.
     */
    suspend fun fetchSystemStatus(ctx: HttpResponse): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(String.serializer().nullable),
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
     * Decodes a nullable String payload, identical in behaviour to fetchSystemStatus.
     */
    suspend fun fetchSystemConfig(ctx: HttpResponse): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(String.serializer().nullable),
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
     * Decodes a nullable String payload. The body still has to be a JSON envelope, so a body that
     * is not JSON fails in the first pass and goes to the catch block.
     */
    suspend fun fetchPlainText(ctx: HttpResponse): l<ApiResponse<String?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(String.serializer().nullable),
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
     * Same steps, with a nullable list of ResourceWrapper.
     */
    suspend fun fetchResourceWrappers(ctx: HttpResponse): l<ApiResponse<List<ResourceWrapper>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                // Each array element must decode with ResourceWrapper's serializer, so one
                // malformed element makes the whole call end in the catch block.
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(ResourceWrapper.serializer()).nullable),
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
     * Same steps, with a nullable Review payload, matching fetchAccountSettings.
     */
    suspend fun fetchReviews(ctx: HttpResponse): l<ApiResponse<Review?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(Review.Companion.serializer().nullable),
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
     * Same steps, with a nullable Product payload.
     */
    suspend fun fetchProduct(ctx: HttpResponse): l<ApiResponse<Product?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(Product.serializer().nullable),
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
     * Same steps, with a nullable list of FileEntity.
     */
    suspend fun fetchFileEntities(ctx: HttpResponse): l<ApiResponse<List<FileEntity>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(FileEntity.serializer()).nullable),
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
     * Same steps, with a nullable ChannelConfig payload.
     */
    suspend fun fetchChannelConfig(ctx: HttpResponse): l<ApiResponse<ChannelConfig?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ChannelConfig.serializer().nullable),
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
     * Same steps, with a nullable list of SyncRecord, whose serializer is taken from its
     * Companion.
     */
    suspend fun fetchSyncRecords(ctx: HttpResponse): l<ApiResponse<List<SyncRecord>?>, String> {
        var rawBody = ""
        return try {
            rawBody = ctx.bodyAsText(Charsets.UTF_8)
            val json = ApiHolder.json
            val envelope = json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                rawBody
            )
            val result = if (envelope.errno == 200) {
                json.decodeFromString(
                    ApiResponse.serializer(ListSerializer(SyncRecord.Companion.serializer()).nullable),
                    rawBody
                )
            } else {
                ApiResponse(envelope.errno, envelope.msg, errDetail = envelope.errDetail)
            }
            l(result, rawBody)
        } catch (e: Exception) {
            // As in every method here, logging comes before reporting, so the body text is
            // recorded before the exception is handed on.
            ErrorReporter2.logFailure(sdk, ctx, rawBody)
            ErrorReporter2.reportFailure(sdk, e)
        }
    }

}
