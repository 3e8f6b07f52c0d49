/*
 * Routes a four-argument call by kind: kind 0 requests a resource's artifacts from the DRM v2
 * license client, kind 1 lists artifacts through the artifact client, and every other kind builds
 * a default bookmark through BookmarkCompanion. Arguments are cast inside each branch. Kinds 0 and
 * 1 take a Continuation as the last argument and return whatever their suspending call returns.
 */
package drm

import encoding.PathEncoder
import entity.store.serializers.BookmarkCompanion
import kotlin.coroutines.Continuation
import kotlin.jvm.functions.Function4

class DispatchFunction4(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.k_2(arity, flags, owner, receiver, name, signature),
    Function4<Any?, Any?, Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? = when (kind) {
        0 -> {
            val kid = p1 as String
            val attempt = (p2 as Number).toInt()
            val forceRefresh = p3 as Boolean
            // The request context tags the call as ARTIFACTS for this kid and attempt. The kid is
            // passed through PathEncoder.encode before being placed in the path, and forceRefresh
            // is forwarded unchanged.
            val continuation = p4 as Continuation<*>
            (receiver as DrmV2LicenseClient)
                .forRequest(RequestContext(RequestKind.ARTIFACTS, kid, "none", attempt))
                .execute(
                    "GET",
                    "/v2/resources/${PathEncoder.encode(kid, false)}/artifacts",
                    null,
                    null,
                    10485760,
                    forceRefresh,
                    continuation
                )
        }
        1 -> {
            val userId = p1 as String
            val resourceId = p2 as String
            val includeChecksum = p3 as Boolean
            val continuation = p4 as Continuation<*>
            (receiver as DrmV2ArtifactClient).listArtifacts(userId, resourceId, includeChecksum, continuation)
        }
        2 -> {
            val title = p1 as String
            val href = p2 as String
            val percentage = (p3 as Number).toLong()
            // Argument order changes here: percentage and timestamp go first, then title and href.
            val timestamp = (p4 as Number).toLong()
            (receiver as BookmarkCompanion).default_bookmark(percentage, timestamp, title, href)
        }
        // Kinds 2 through 5 and the else branch are identical, so any kind other than 0 or 1
        // builds a bookmark the same way.
        3 -> {
            val title = p1 as String
            val href = p2 as String
            val percentage = (p3 as Number).toLong()
            val timestamp = (p4 as Number).toLong()
            (receiver as BookmarkCompanion).default_bookmark(percentage, timestamp, title, href)
        }
        4 -> {
            val title = p1 as String
            val href = p2 as String
            val percentage = (p3 as Number).toLong()
            val timestamp = (p4 as Number).toLong()
            (receiver as BookmarkCompanion).default_bookmark(percentage, timestamp, title, href)
        }
        5 -> {
            val title = p1 as String
            val href = p2 as String
            val percentage = (p3 as Number).toLong()
            val timestamp = (p4 as Number).toLong()
            (receiver as BookmarkCompanion).default_bookmark(percentage, timestamp, title, href)
        }
        else -> {
            val title = p1 as String
            val href = p2 as String
            val percentage = (p3 as Number).toLong()
            val timestamp = (p4 as Number).toLong()
            (receiver as BookmarkCompanion).default_bookmark(percentage, timestamp, title, href)
        }
    }
}
