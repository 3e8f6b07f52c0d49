/*
 * Supplies URL blocks for ktor's HttpRequestBuilder.url. Each class stores its settings at
 * construction. On invoke it sets the base and path on the URLBuilder it is given, then hands its
 * parameters to UiUtils.putPrefIfNotNull on the stored request. Ktor passes the request's own
 * URLBuilder as both arguments, so the second one, it, is never read. The stored request should be
 * the same one whose url block runs, because the path goes to url while the parameters go to
 * request.
 */
package app.network2

import android.support.v4.media.session.r
import app.constants.Language
import app.constants.SyncDataType
import app.holder.DispatchHolder
import app.image.SdkConfig
import app.parcel.TextBuilder
import app.ui2.UiUtils
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

class ApiRequestBuilder(
    private val holder: DispatchHolder,
    private val request: HttpRequestBuilder,
    private val language: Language?,
    private val number: Long,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        url: URLBuilder,
        it: URLBuilder,
    ) {
        // market is always the simplified Chinese value, whatever language is. Only language falls
        // back to that value when it is null. tier is always 2, and number is sent as
        // lastPublishId.
        TextBuilder.appendPath((holder.first as SdkConfig).apiHost,"/v1/store/category/list", url)
        UiUtils.putPrefIfNotNull(request, "market", Language.SimplifiedChinese.value)
        UiUtils.putPrefIfNotNull(request, "language", language?.value ?: Language.SimplifiedChinese.value)
        UiUtils.putPrefIfNotNull(request, "lastPublishId", number)
        UiUtils.putPrefIfNotNull(request, "tier", 2)
    }

}

class NotificationIncrementUrlBuilder(
    private val context: r,
    private val number: Long,
    private val list: List<Int>?,
    private val request: HttpRequestBuilder,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        url: URLBuilder,
        it: URLBuilder,
    ) {
        // takeFrom replaces the whole URL with the API host plus a path built by TextBuilder.prefixed from
        // number. Here number goes in the path, not the query.
        url.takeFrom((context.b as SdkConfig).apiHost + TextBuilder.prefixed(number, "/v1/app/notification/increment/"))
        // Types are sent comma-separated; "0" when none are given.
        val sb = StringBuilder()
        // Example: [3, 7, 9] becomes "3,7,9". A comma follows every item except the last, so there
        // is never a trailing comma.
        if (list.isNullOrEmpty()) {
            sb.append("0")
        } else {
            for (i in list.indices) {
                sb.append(list[i])
                if (i < list.size - 1) sb.append(",")
            }
        }
        UiUtils.putPrefIfNotNull(request, "type", sb.toString())
    }
}

class SyncDownloadUrlBuilder(
    private val context: r,
    private val request: HttpRequestBuilder,
    private val number: Long,
    private val contentType: SyncDataType,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        url: URLBuilder,
        it: URLBuilder,
    ) {
        // limit is always 50. number goes out as lastSyncKey, and contentType's value goes out as
        // dataType.
        TextBuilder.appendPath((context.b as SdkConfig).apiHost, "/v1/sync/download", url)
        UiUtils.putPrefIfNotNull(request, "lastSyncKey", number)
        UiUtils.putPrefIfNotNull(request, "dataType", contentType.value)
        UiUtils.putPrefIfNotNull(request, "limit", 50)
    }
}
