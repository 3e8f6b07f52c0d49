package app.telemetry

import app.concurrent.ExecutorDispatcher
import app.errors.ProviderException
import app.provider.ValueProvider
import app.threads.NamedThreadFactory
import app.util6.MultiTypeHolder
import io.sentry.m3_2
import io.sentry.protocol.t_2
import io.sentry.u0_2
import io.sentry.util.d_2
import java.util.concurrent.Executors

/**
 * Holds a string value tagged with an integer kind, and branches on that kind across several
 * interfaces. It builds a binding on a single-thread executor made from the value, always throws
 * from provide, returns the value from d with or without hyphens, and passes it to x in h.
 */
class TraceIdValue : d_2, m3_2, ValueProvider {

    val kind: Int
    val value: String

    constructor(value: String, kind: Int) {
        this.value = value
        this.kind = kind
    }

    // Kind 4
    constructor(scope: t_2, id: String) {
        this.kind = 4
        this.value = id
    }

    fun createBinding(): Binding {
        // Each call creates a new single-thread executor.
        val service = Executors.newSingleThreadExecutor(NamedThreadFactory(value, 0))
        return MultiTypeHolder(22, ExecutorDispatcher(service))
    }

    /**
     * Never returns normally: every kind ends in a ProviderException built from value.
     */
    override fun provide(): Any {
        // Kind 5-9 throw exceptions based on the value
        when (kind) {
            5, 6, 7, 8, 9 -> throw ProviderException(value)
        }
        throw ProviderException(value)
    }

    override fun d(): Any {
        // Kind 1 returns value unchanged; other kinds remove every hyphen, so "ab-cd" becomes
        // "abcd", after first replacing the exact string "0000-0000" with the longer all-zero
        // form.
        return when (kind) {
            1 -> value
            else -> (if (value == "0000-0000") "00000000-0000-0000-0000-000000000000" else value).replace("-", "")
        }
    }

    override fun h(u0: u0_2) {
        // Both kinds pass the value to x()
        when (kind) {
            2 -> u0.x(value)
            else -> u0.x(value)
        }
    }
}
