package android.support.v4.media.session

import app.epub.util.DrmFormat
import drm.DrmErrorCode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The app's own merged holder (the name is left from the build's renaming; it is no support-library
 * class). [kind] is fixed by the constructor and says what [b] and [c] hold:
 * - user API `r(config, client)`: b = the SDK config, c = the HttpClient its requests go through
 *   (CftManager swaps c when the clients are rebuilt); other two-value holders use the same form;
 * - 1: the shared login request holder; 11: a toString value node, b = value, c = next node, [d] =
 *   its flag; 14 and 22: a pair of collaborators in b and c; 15: one event slot, b = the
 *   MutableStateFlow and c = its read-only view; 21: a queue of pending posts taken by [pollPendingPost]; 28: the
 *   per-key write locks, b = key -> lock record (c, their pool, is not set here);
 * - `r(hasDescriptor)`: a DRM file decision, b = its detail map, c = the check path taken;
 * - `r(ownerUserId, userDb, newArchive)`: one user's shelf, b = user id, c = database, d = the
 *   factory of new archive items.
 */
class r {
    @JvmField val kind: Int
    @JvmField var b: Any? = null
    @JvmField var c: Any? = null
    @JvmField var d: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            15 -> {
                val events = MutableStateFlow<Any?>(null)
                b = events
                c = events.asStateFlow()
            }
            21 -> b = ArrayDeque<Any?>()
            28 -> b = HashMap<String, Any?>()
        }
    }

    constructor(kind: Int, flag: Boolean) : this(kind) {
        d = flag
    }

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        b = first
        c = second
    }

    /** The auth entry screens already reported by [reportScreenOnce]. */
    private val reportedScreens = HashSet<Any>()

    /** Kind 1: runs [report] the first time [screen] is reported in this process; later calls do nothing. */
    fun reportScreenOnce(screen: Any, report: () -> Unit) {
        if (synchronized(reportedScreens) { reportedScreens.add(screen) }) report()
    }

    /** The user API: [config] in b, [client] in c. */
    constructor(config: Any?, client: Any?) : this(0, config, client)

    /** A DRM file decision; the details start with whether a rights descriptor was given. */
    constructor(hasDescriptor: Boolean) {
        kind = 2
        b = linkedMapOf<String, Any?>("b_descriptor" to hasDescriptor)
    }

    /** One user's shelf: [ownerUserId], the user's database and the factory of new archive items. */
    constructor(ownerUserId: String, userDb: Any?, newArchive: Function1<String, Any?>) {
        kind = 3
        b = ownerUserId
        c = userDb
        d = newArchive
    }

    /**
     * A DRM file decision ends: the check path (c) and [reason] join the details, and the result is
     * (format, details, the opened file handle or null).
     */
    fun <H> X(format: DrmFormat, reason: String, handle: H?): Triple<DrmFormat, Map<String, Any?>, H?> {
        @Suppress("UNCHECKED_CAST")
        val details = b as LinkedHashMap<String, Any?>
        if (c != null) details["e_path"] = c
        details["e_reason"] = reason
        return Triple(format, details, handle)
    }

    /** A DRM file decision ends in a fault: [category] names a refused DRM document, null any other fault. */
    fun <H> R(format: DrmFormat, category: DrmErrorCode?): Triple<DrmFormat, Map<String, Any?>, H?> {
        if (category != null) {
            @Suppress("UNCHECKED_CAST")
            (b as LinkedHashMap<String, Any?>)["e_category"] = category.code
        }
        return X(format, if (category != null) "protocol_error" else "exception", null)
    }

    /** Kind 21: takes the oldest pending post, or null when none waits. */
    @Suppress("UNCHECKED_CAST")
    fun <T> pollPendingPost(): T? {
        val queue = b as ArrayDeque<Any?>
        return synchronized(this) { queue.removeFirstOrNull() } as T?
    }
}
