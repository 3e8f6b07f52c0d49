/*
 * Works as a one-argument callback: invoking it casts the argument to a mutable string-keyed map
 * and passes that map, with settings, to MultiHolder.putProductCounts, whatever the kind value.
 */
package app.analytics

import app.holder.MultiHolder
import entity.store.serializers.Chapter

class FinishEventRecorder(
    @JvmField val recorder: MultiHolder,
    @JvmField val settings: Chapter?,
    @JvmField val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        val outcome = p1 as MutableMap<String, Any>
        when (kind) {
            0 -> MultiHolder.putProductCounts(outcome, settings)
            else -> MultiHolder.putProductCounts(outcome, settings)
        }
    }
}
