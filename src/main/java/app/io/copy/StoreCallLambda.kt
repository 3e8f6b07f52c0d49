package app.io.copy

import android.support.v4.media.session.r
import app.core3.BookStoreHelper
import app.image.SdkConfig
import com.pelnetec.talnenia.entity.store.FileEntity
import com.pelnetec.talnenia.network.TalneNiaApi
import entity.store.serializers.LicenseType
import io.ktor.client.HttpClient
import kotlinx.coroutines.CoroutineScope

/**
 * The body of BookStoreHelper.fetchByCode (kind 9), run on the IO dispatcher: asks the store for the
 * files of resource [code] (TalneNiaApi.getResourceFileEntityList, through the helper's user API) and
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
        val files = TalneNiaApi(api.b as SdkConfig, api.c as HttpClient).getResourceFileEntityList(code)
        return files?.firstOrNull { type != null && it.trial == type.trialFlag }
    }
}
