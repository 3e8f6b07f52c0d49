package app.tts4

import account.store.UserDbCache
import app.image.SdkConfig
import app.sync3.ShelfSyncClient
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters
import kotlinx.serialization.json.JsonElement

/**
 * The signed-in user's shelf: adding a book to it or removing it on the server (the form field
 * "resourceIds"), then pulling the shelf list so the local shelf follows; [contains] reads the
 * local shelf.
 */
class SdkShelf(
    private val config: SdkConfig,
    private val client: HttpClient,
    private val dbCache: UserDbCache,
    private val syncClient: ShelfSyncClient,
) {

    suspend fun addBook(resourceId: String) {
        post("/v1/sync/shelf/resource/add", resourceId)
        syncClient.syncShelfList()
    }

    suspend fun removeBook(resourceId: String) {
        post("/v1/sync/shelf/resource/remove", resourceId)
        syncClient.syncShelfList()
    }

    /** Whether [resourceId] is a valid item of the current user's local shelf. */
    fun contains(resourceId: String): Boolean = dbCache.currentUserDb()?.getShelfBook(resourceId) != null

    /** The current user's local shelf item of [resourceId] (with its full-file download record), or null. */
    fun findBookItem(resourceId: String): com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity? =
        dbCache.currentUserDb()?.getShelfBook(resourceId)

    /** Errno 200 marks the token valid; any other errno throws ApiException, 401 marking the token invalid. */
    private suspend fun post(path: String, resourceId: String) {
        val response = client.submitForm(
            url = config.apiHost + path,
            formParameters = parameters { append("resourceIds", resourceId) },
        ).body<ApiResponse<JsonElement>>()
        if (response.errno == 200) {
            config.userSettings.setTokenInvalid(false)
            return
        }
        if (response.errno == 401) config.userSettings.setTokenInvalid(true)
        throw ApiException(response.errno, response.msg, response.errDetail)
    }
}
