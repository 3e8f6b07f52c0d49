/*
 * Maps a requested Href to a body source in one of three ways chosen by the constructor, which
 * sets kind and stores its arguments in source and target. Kind 0 serves one fixed body for URLs
 * under a base reference. Kind 1 wraps another container and passes what it finds through a list
 * of transforms. Kind 2 builds HTTP resources from a client. close releases only the body or
 * container this object was given.
 */
package app.body

import app.core.AbsoluteUrl
import app.core.Href
import app.http.HttpResource
import app.network.NetworkClient
import app.resource.BodyContainer
import app.resource.ChannelReceiver
import app.state.CommonUtils
import components.EventPropertyBuilder
import kotlin.jvm.functions.Function2

class RoutedLoader : BodyContainer {
    /**
     * Holds 0, 1 or 2, set only by the constructor, and decides how source and target are cast in
     * resolve and close.
     */
    @JvmField
    val kind: Int
    @JvmField
    val source: Any?
    @JvmField
    val target: Any
    override val keys: Set<Any?>

    constructor(ref: Href, resource: Body) {
        kind = 0
        source = ref
        target = resource
        keys = EventPropertyBuilder.singletonSet(ref)
    }

    constructor(ref: Href?, tags: Set<Any?>, client: NetworkClient) {
        kind = 2
        source = ref
        keys = tags
        target = client
    }

    constructor(container: BodyContainer, transform: Function2<Any?, Any?, Any?>) {
        kind = 1
        val transforms = CommonUtils.wrapInList(transform)
        source = container
        target = transforms
        keys = container.keys
    }

    override fun resolve(url: Href): ChannelReceiver? {
        when (kind) {
            0 -> {
                // Any URL whose normalized base falls outside the stored reference yields null.
                if (!url.normalized().base().isWithin(source as Href)) return null
                return ErrorSource(target as Body)
            }
            1 -> {
                var body = (source as BodyContainer).resolve(url) as Body?
                if (body != null) {
                    @Suppress("UNCHECKED_CAST")
                    for (transform in target as List<Function2<Any?, Any?, Any?>>) {
                        body = transform.invoke(url, body) as Body?
                    }
                }
                return body
            }
            else -> {
                var resolved: Href = url
                val base = source as Href?
                if (base != null) {
                    resolved = base.join(resolved)
                }
                val absolute = resolved as? AbsoluteUrl
                var resource: HttpResource? = null
                if (absolute != null) {
                    val scheme = absolute.scheme()
                    if (scheme == "http" || scheme == "https") {
                        resource = HttpResource(absolute, target as NetworkClient)
                    }
                }
                return resource
            }
        }
    }

    override fun close() {
        when (kind) {
            0 -> (target as Body).close()
            // Kind 2 closes nothing and leaves the client open.
            1 -> (source as BodyContainer).close()
        }
    }
}
