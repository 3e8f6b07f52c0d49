package com.pelnetec.talnenia.drm

/**
 * One validation registered with DrmLicenseProvider for an open book: [action] runs for each
 * trigger while [isActive] holds; once it no longer does, the provider drops it.
 */
internal class EventDispatcher(
    private val active: () -> Boolean,
    val action: suspend (ValidationTrigger) -> Unit,
) {
    /** The book session this entry renews for; null for a bare validation. */
    var session: Any? = null
        private set

    /** Cancels the entry's renewal request. */
    var onCancel: () -> Unit = {}
        private set

    /**
     * A renewal entry for an open book's [session]: it stays registered while [onRenew] answers
     * true, and each trigger runs [renew].
     */
    constructor(session: Any, onRenew: () -> Any?, onCancel: () -> Unit, renew: suspend () -> Unit) :
        this({ onRenew() == true }, { renew() }) {
        this.session = session
        this.onCancel = onCancel
    }

    fun isActive(): Boolean = active()
}

/** The name DrmFileOpener registers renewals under. */
internal typealias RenewEntry = EventDispatcher
