package app.speech

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult
import app.image.SdkConfig as h_2
import app.holder.DispatchHolder
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope
import kotlinx.coroutines.sync.Mutex
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Holder shared by several small callbacks and helpers. [kind] selects the role an
 * instance plays; [primary] and [secondary] hold the values that role works on.
 */
class SpeechServiceHub : Saver<Any?, Any> {
    @JvmField
    val kind: Int

    @JvmField
    var primary: Any? = null

    @JvmField
    var secondary: Any? = null

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            6 -> {
                this.primary = AtomicLong()
                this.secondary = Mutex()
            }
            15 -> {
                this.primary = ArrayList<Any>(0)
                this.secondary = ArrayList<Any>(0)
            }
            22 -> {
                this.primary = Any()
                this.secondary = LinkedHashMap<Any, Any>()
            }
            27 -> {
                this.primary = ConcurrentHashMap<Any, Any>()
                this.secondary = AtomicInteger(0)
            }
            // Kind 29 leaves both fields null.
            29 -> { }
            else -> throw IllegalArgumentException("SpeechServiceHub kind $kind")
        }
    }

    constructor(repository: h_2, session: android.support.v4.media.session.r, unused: DispatchHolder) {
        this.kind = 16
        this.primary = repository
        this.secondary = session
    }

    // ---- kind 6 : generation-guarded dispatch ----

    suspend fun runIfLatest(generation: Long, receiver: suspend () -> Any?): Boolean {
        val mutex = secondary as Mutex
        mutex.lock()
        try {
            // The generation check and the receiver run under the same lock, so calls never
            // interleave. A stale generation returns false without running the receiver.
            if ((primary as AtomicLong).get() != generation) return false
            receiver()
            return true
        } finally {
            // The lock is released in finally, so a receiver that throws or is cancelled does not
            // leave it held.
            mutex.unlock()
        }
    }

    override fun restore(value: Any): Any? {
        return (secondary as (Any?) -> Any?).invoke(value)
    }

    override fun SaverScope.save(value: Any?): Any? {
        return (primary as (SaverScope, Any?) -> Any?).invoke(this, value)
    }

    companion object {
        @JvmField
        var sharedInstance: SpeechServiceHub? = null

        @JvmField
        var lastReportResult: DataReportResult? = null
    }
}
