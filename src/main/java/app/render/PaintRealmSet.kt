package app.render

import android.widget.ImageView
import executor.TaskExecutor
import app.util9.LayoutStyleBuilder
import queries.DispatchQueryRequest

/**
 * One class plays several roles, chosen by kind in each constructor. target, extra, payload and
 * level mean something different in each role. Methods cast these fields without checking kind, so
 * calling a method from another role throws ClassCastException. The roles that nothing builds wait
 * in PaintRealmSetPending.kt.
 */
class PaintRealmSet {

    @JvmField
    var target: Any? = null
    @JvmField
    var extra: Any? = null
    @JvmField
    var payload: Any? = null
    @JvmField
    var level: Int = 0

    // Selects which of the roles below this instance plays
    @JvmField
    val kind: Int

    /**
     * dispatchQuery later casts extra to (Any?) -> Unit and calls it, so this role must keep a
     * function there.
     */
    constructor(imageView: ImageView) {
        this.kind = 2
        this.level = 0
        this.target = imageView
        this.extra = TaskExecutor::executeTask
    }

    /**
     * Wraps the arguments in a request that carries this instance and passes it to the function
     * stored in extra.
     */
    fun dispatchQuery(
        id: Int,
        clientArchiveId: String,
        columns: List<Any?>?,
        listener: LayoutStyleBuilder?,
        origin: ((Any?) -> Unit)?,
        retry: (() -> Unit)?
    ) {
        @Suppress("UNCHECKED_CAST")
        val dispatchFn = extra as (Any?) -> Unit
        dispatchFn(DispatchQueryRequest(columns, listener, this, id, clientArchiveId, origin, retry))
    }

    /**
     * Matches only when both the class id and the archive id agree. payload must be a String or
     * null.
     */
    fun matchesClient(classId: Int, clientArchiveId: String): Boolean =
        (classId == level && clientArchiveId == payload as String?)
}
