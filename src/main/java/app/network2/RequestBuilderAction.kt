/*
 * Function object whose invoke takes a URL builder as its first argument, sets the API path on it,
 * and fills the request builder captured at construction; the second argument is never read and
 * the result is always Unit. Kind 0 reads the host from a DispatchHolder's first, and other kinds
 * read it from the b field of an android.support.v4.media.session.r holder, each cast to
 * SdkConfig.
 */
package app.network2

import app.content.contentType
import okhttp3.FormBody
import app.helpers.applyBodyType
import app.helpers.setPath
import app.holder.DispatchHolder
import app.http.FormParamsBuilder
import app.http.MediaType
import app.http.UrlBuilder
import app.image.SdkConfig
import app.params.putPrefIfNotNull
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import feedback.FeedbackSaveEntity
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * URL block of a request: points the request at an API path and fills in its query or body.
 * Kind 0 sends the store product filter, kind 1 the feedback form, any other kind the shelf sync batch.
 */
class RequestBuilderAction private constructor(
    private val kind: Int,
    private val builder: RequestBuilder,
    private val client: Any,
    private val payload: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * Always builds kind 0, so the holder's first must be an SdkConfig or invoke throws
     * ClassCastException.
     */
    constructor(holder: DispatchHolder<*, *>, query: HashMap<*, *>?, builder: RequestBuilder) :
        this(0, builder, holder, query)

    constructor(holder: android.support.v4.media.session.r, builder: RequestBuilder, payload: Any?, kind: Int) :
        this(kind, builder, holder, payload)

    @OptIn(ExperimentalStdlibApi::class)
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val url = first as UrlBuilder
                setPath(((client as DispatchHolder<*, *>).first as SdkConfig).apiHost(), "/v1/store/product/filter", url)
                // A null or empty map adds no query, and every key must be a String or the cast
                // throws.
                val query = payload as HashMap<*, *>?
                if (query != null && query.isNotEmpty()) {
                    for ((key, value) in query) {
                        builder.putPrefIfNotNull(key as String, value)
                    }
                }
            }
            1 -> {
                val url = first as UrlBuilder
                setPath(
                    ((client as android.support.v4.media.session.r).b as SdkConfig).apiHost(),
                    "/v1/user/feedback/save",
                    url,
                )
                builder.contentType(MediaType.JSON)
                // Payload must be a FeedbackSaveEntity, or this cast throws.
                builder.body = payload as FeedbackSaveEntity
                val kType = typeOf<FeedbackSaveEntity>()
                applyBodyType(FeedbackSaveEntity::class, kType.javaType, kType, builder)
            }
            else -> {
                val url = first as UrlBuilder
                setPath(
                    ((client as android.support.v4.media.session.r).b as SdkConfig).apiHost(),
                    "/v1/sync/shelf/resource/update",
                    url,
                )
                builder.contentType(MediaType.JSON)
                // Payload must be the batch string, which is sent as the single batchData form
                // field.
                val batchData = payload as String
                val form = FormParamsBuilder(2)
                form.append("batchData", batchData)
                builder.body = FormBody(form.build())
                // The body type is cleared here, whereas kind 1 sets it to FeedbackSaveEntity.
                builder.setBodyType(null)
            }
        }
        return Unit
    }
}
