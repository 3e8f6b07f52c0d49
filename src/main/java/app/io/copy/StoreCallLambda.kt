package app.io.copy

import android.support.v4.media.session.r
import app.core3.BookStoreHelper
import app.image.SdkConfig
import app.requests.ApiRequests
import com.pelnetec.talnenia.entity.store.FileEntity
import entity.store.serializers.LicenseType
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

/**
 * The body of BookStoreHelper.fetchByCode (kind 9), run on the IO dispatcher: asks the store for the
 * files of resource [code] (GET /v1/store/resource/files/{code}, through the helper's user API) and
 * gives the one whose trial flag matches [type] (1 a trial file, 0 a full one), or null when there
 * is none. [continuation] is unused.
 */
class StoreCallLambda(
    val helper: BookStoreHelper,
    val code: String?,
    val type: LicenseType?,
    val continuation: Any?,
    val kind: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val api = helper.tag as r
        val sdk = api.b as SdkConfig
        val files = ApiRequests.execute(sdk, { (api.c as HttpClient).get(sdk.apiHost + "/v1/store/resource/files/" + (code ?: "")) }) {
            ApiRequests.decode(it, ListSerializer(FileEntity.serializer()))
        } as List<*>?
        return files?.firstOrNull { type != null && (it as FileEntity).trial == type.trialFlag }
    }
}
