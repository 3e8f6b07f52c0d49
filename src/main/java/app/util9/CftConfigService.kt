package app.util9

import app.image.SdkConfig
import com.pelnetec.talnenia.constants.CftReloadStatus
import com.pelnetec.talnenia.entity.CftConfig
import com.pelnetec.talnenia.entity.base.ApiResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import kotlinx.coroutines.CancellationException

/**
 * Reloads the CFT parameters from the backend and keeps them in the SDK settings
 * (ScopeComposite.setCftConfig), where the CFT start reads them.
 */
class CftConfigService(private val config: SdkConfig, private val client: HttpClient) {

    /**
     * Updated when the server's parameters differ from the cached ones (they are stored), Unchanged
     * when they are the same, Failed when the request fails or gives no parameters.
     */
    suspend fun reloadCftConfig(): CftReloadStatus = try {
        val response = client.get(config.apiHost + PATH).body<ApiResponse<CftConfig>>()
        val remote = response.data
        if (response.errno != 200 || remote == null || remote.config.isEmpty()) {
            CftManager.log("CFT 参数加载失败：errno=${response.errno}", true)
            CftReloadStatus.Failed
        } else {
            val settings = config.userSettings
            val cached = settings.readCachedCftConfig()
            if (cached != null && cached.version == 4 && cached.config == remote.config) {
                CftReloadStatus.Unchanged
            } else {
                settings.setCftConfig(remote.config)
                CftReloadStatus.Updated
            }
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        CftManager.log("CFT 参数加载失败：${e.message}", true)
        CftReloadStatus.Failed
    }

    companion object {
        /** The CFT parameters endpoint, in the style of network/ApiPath. */
        const val PATH = "/v1/app/cft/config"
    }
}
