package com.pelnetec.talnenia.drm

/**
 * One validation registered with DrmLicenseProvider for an open book: [action] runs for each
 * trigger while [isActive] holds; once it no longer does, the provider drops it.
 */
internal class EventDispatcher(
    private val active: () -> Boolean,
    val action: suspend (ValidationTrigger) -> Unit,
) {
    fun isActive(): Boolean = active()
}
