/*
 * Turns Ktor HTTP responses into typed ApiResponse values paired with the raw body text. Each
 * public method only picks a kotlinx.serialization serializer for the payload and passes the
 * response to fetchEnvelope, which reads the body and decodes it in two passes. The payload is
 * decoded with the chosen type only when the envelope's errno is 200. Any exception, whether from
 * reading or decoding, goes to ErrorReporter2 together with the host config, the response and the
 * body read so far.
 */
package app.network2

import api.entity.ApiResponse
import entity.store.serializers.Book
import com.pelnetec.talnenia.entity.coupon.CouponEntity as Coupon
import entity.store.serializers.Pagination
import com.pelnetec.talnenia.entity.store.ProductCountEntity as Stats
import io.ktor.client.statement.HttpResponse as RequestContext
import com.pelnetec.talnenia.entity.UpgradeEntity
import entity.store.serializers.Chapter
import app.exchange.ExchangeRatesEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackDetailEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity
import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement
import app.api.ApiHolder
import reporting.ErrorReporter2
import app.image.SdkConfig
import com.pelnetec.talnenia.entity.coupon.CouponCountEntity as CouponCounter
import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import com.pelnetec.talnenia.entity.user.OrderEntity
import com.pelnetec.talnenia.entity.store.OrderPaymentStatusEntity as TaggedValue
import kotlin.text.Charsets
import entity.store.serializers.Timestamp2

/**
 * The host config is used only when reporting failures, and no state is kept between calls, so
 * every fetch method can be called on its own.
 */
class RemoteFetcher(private val host: SdkConfig) {

    /**
     * fetchCount, fetchNumber and fetchTotal all decode the payload as Int and behave identically,
     * and only the caller tells them apart.
     */
    suspend fun fetchCount(scope: RequestContext): Pair<ApiResponse<Int?>, String> =
        fetchEnvelope(scope, Int.serializer())

    suspend fun fetchUpgrade(scope: RequestContext): Pair<ApiResponse<UpgradeEntity?>, String> =
        fetchEnvelope(scope, UpgradeEntity.serializer())

    suspend fun fetchNumber(scope: RequestContext): Pair<ApiResponse<Int?>, String> =
        fetchEnvelope(scope, Int.serializer())

    /**
     * fetchText, fetchName, fetchCode and fetchGroups share this String decoding, so a JSON number
     * or object in data makes decoding fail.
     */
    suspend fun fetchText(scope: RequestContext): Pair<ApiResponse<String?>, String> =
        fetchEnvelope(scope, String.serializer())

    suspend fun fetchName(scope: RequestContext): Pair<ApiResponse<String?>, String> =
        fetchEnvelope(scope, String.serializer())

    suspend fun fetchCode(scope: RequestContext): Pair<ApiResponse<String?>, String> =
        fetchEnvelope(scope, String.serializer())

    suspend fun fetchTotal(scope: RequestContext): Pair<ApiResponse<Int?>, String> =
        fetchEnvelope(scope, Int.serializer())

    suspend fun fetchTagged(scope: RequestContext): Pair<ApiResponse<TaggedValue?>, String> =
        fetchEnvelope(scope, TaggedValue.serializer())

    /**
     * ListSerializer needs data to be a JSON array (or null), so an object there throws and ends
     * in the catch block of fetchEnvelope.
     */
    suspend fun fetchUsers(scope: RequestContext): Pair<ApiResponse<List<OrderEntity>?>, String> =
        fetchEnvelope(scope, ListSerializer(OrderEntity.serializer()))

    suspend fun fetchTickets(scope: RequestContext): Pair<ApiResponse<ExchangeRatesEntity?>, String> =
        fetchEnvelope(scope, ExchangeRatesEntity.serializer())

    /** One store activity (promotion) with its products, as ApiRequestCoroutine2 label 0 asks for it. */
    suspend fun fetchActivity(scope: RequestContext): Pair<ApiResponse<Chapter?>, String> =
        fetchEnvelope(scope, Chapter.Companion.serializer())

    suspend fun fetchAlerts(scope: RequestContext): Pair<ApiResponse<List<Chapter>?>, String> =
        fetchEnvelope(scope, ListSerializer(Chapter.Companion.serializer()))

    suspend fun fetchOrders(scope: RequestContext): Pair<ApiResponse<List<Stats>?>, String> =
        fetchEnvelope(scope, ListSerializer(Stats.serializer()))

    suspend fun fetchInvoices(scope: RequestContext): Pair<ApiResponse<Book?>, String> =
        fetchEnvelope(scope, Book.Companion.serializer())

    suspend fun fetchLabels(scope: RequestContext): Pair<ApiResponse<List<Pagination>?>, String> =
        fetchEnvelope(scope, ListSerializer(Pagination.Companion.serializer()))

    suspend fun fetchMessages(scope: RequestContext): Pair<ApiResponse<CouponCounter?>, String> =
        fetchEnvelope(scope, CouponCounter.serializer())

    suspend fun fetchDevices(scope: RequestContext): Pair<ApiResponse<Coupon?>, String> =
        fetchEnvelope(scope, Coupon.serializer())

    suspend fun fetchGroups(scope: RequestContext): Pair<ApiResponse<String?>, String> =
        fetchEnvelope(scope, String.serializer())

    suspend fun fetchSessions(scope: RequestContext): Pair<ApiResponse<FeedbackDetailEntity?>, String> =
        fetchEnvelope(scope, FeedbackDetailEntity.serializer())

    suspend fun fetchTokens(scope: RequestContext): Pair<ApiResponse<List<FeedbackStatusEntity>?>, String> =
        fetchEnvelope(scope, ListSerializer(FeedbackStatusEntity.serializer()))

    suspend fun fetchAddresses(scope: RequestContext): Pair<ApiResponse<List<FeedbackTagEntity>?>, String> =
        fetchEnvelope(scope, ListSerializer(FeedbackTagEntity.serializer()))

    suspend fun fetchSettings(scope: RequestContext): Pair<ApiResponse<List<Timestamp2>?>, String> =
        fetchEnvelope(scope, ListSerializer(Timestamp2.Companion.serializer()))

    /**
     * fetchContacts and fetchStatus decode the same HelpArticleEntity shape.
     */
    suspend fun fetchContacts(scope: RequestContext): Pair<ApiResponse<HelpArticleEntity?>, String> =
        fetchEnvelope(scope, HelpArticleEntity.serializer())

    suspend fun fetchStatus(scope: RequestContext): Pair<ApiResponse<HelpArticleEntity?>, String> =
        fetchEnvelope(scope, HelpArticleEntity.serializer())

    suspend fun fetchRegions(scope: RequestContext): Pair<ApiResponse<NotificationItem?>, String> =
        fetchEnvelope(scope, NotificationItem.serializer())

    private suspend fun <T : Any> fetchEnvelope(
        scope: RequestContext,
        dataSerializer: KSerializer<T>,
    ): Pair<ApiResponse<T?>, String> {
        // This is declared outside the try so the catch block can log whatever text was read, and
        // it stays empty if bodyAsText itself fails.
        var responseBody = ""
        try {
            // UTF-8 is passed as the charset for reading the body, and the same text feeds both
            // decoding passes.
            responseBody = scope.bodyAsText(Charsets.UTF_8)
            // Read the envelope with untyped data first; the typed payload is only decoded on success.
            val envelope = ApiHolder.json.decodeFromString(
                ApiResponse.serializer(JsonElement.serializer()),
                responseBody,
            )
            // As an example, {"errno":200,"data":null} decodes a second time with the nullable
            // serializer, which yields data as null instead of an error, while
            // {"errno":500,"msg":"x"} takes the else branch.
            val parsed: ApiResponse<T?> = if (envelope.errno == 200) {
                ApiHolder.json.decodeFromString(
                    ApiResponse.serializer(dataSerializer.nullable),
                    responseBody,
                )
            } else {
                // On a non-200 errno only errno, msg and errDetail are copied from the envelope,
                // so dataSerializer never runs and an error body of another shape cannot make
                // decoding fail.
                ApiResponse(errno = envelope.errno, msg = envelope.msg, errDetail = envelope.errDetail)
            }
            // The raw body is returned next to the parsed value so callers still have the exact
            // text the server sent.
            return Pair(parsed, responseBody)
        } catch (e: Exception) {
            // logFailure runs first with the response and body text, then reportFailure with the
            // exception, and the only return sits in the try block, so the catch path never
            // produces a Pair.
            ErrorReporter2.logFailure(host, scope, responseBody)
            ErrorReporter2.reportFailure(host, e)
        }
    }
}
