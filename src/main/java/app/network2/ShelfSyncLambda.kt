/*
 * Fetches the shelf sync list with one GET and passes both sync keys given at construction as
 * query parameters.
 */
package app.network2

import android.support.v4.media.session.r
import app.image.SdkConfig as ApiConfig
import io.ktor.client.HttpClient
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.http.takeFrom

// GET {host}/v1/sync/shelf/list
//   query: itemSyncKey (long), archiveSyncKey (long)
class ShelfSyncLambda(
    private val context: r,
    private val itemSyncKey: Long,
    private val archiveSyncKey: Long,
) {

    suspend operator fun invoke(): HttpResponse {
        // This cast, like the one for the host below, runs on each invocation and throws
        // ClassCastException if the context holds another type.
        val client = context.c as HttpClient
        return client.get {
            url {
                takeFrom((context.b as ApiConfig).getTalneNiaApiHost() + "/v1/sync/shelf/list")
            }
            parameter("itemSyncKey", itemSyncKey)
            parameter("archiveSyncKey", archiveSyncKey)
        }
    }
}
