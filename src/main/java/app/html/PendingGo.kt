/*
 * Bundles a ProgressionBase target with an optional Continuation as one pending go request.
 */
package app.html

import kotlin.coroutines.Continuation

data class PendingGo(
    val location: ProgressionBase,
    val continuation: Continuation<*>?
)
