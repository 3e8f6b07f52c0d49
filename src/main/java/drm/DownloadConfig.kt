/*
 * Bundles the inputs for one download: the resource reference, name, cache and temporary files,
 * the artifact, a verbose flag, and start, result and error callbacks.
 */
package drm

import app.callbacks.DispatchingLambda
import java.io.File
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1

class DownloadConfig(
    val client: UserResourceRef?,
    val name: String?,
    val cacheFile: File?,
    temporary: File,
    val artifact: Artifact,
    val onStart: Function0<*>?,
    onResult: DispatchingLambda?,
    val verbose: Boolean,
    val onError: Function1<*, *>?
) {
    val temporaryFile = temporary
    /**
     * Storing a DispatchingLambda in a Function1 field compiles only because DispatchingLambda is
     * a Function1 subtype.
     */
    val onResult: Function1<*, *>? = onResult
}
