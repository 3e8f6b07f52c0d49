package app.network2

import io.ktor.util.AttributeKey

/** Marks requests that go out without the session headers (the auth center's own requests). */
object AvailabilityStatus {
    /** True on a request that WsHeaderInjector must leave alone. */
    @JvmField
    val KEY = AttributeKey<Boolean>("SkipSessionHeaders")
}
