package com.pelnetec.talnenia.ui.reader.readium

object HrefUtils {

    /**
     * Reduces [href] to the part that follows its scheme and host.
     */
    fun getPathFromHref(href: String): String {
        // Strip fragment and query
        val withoutFragment = href.substringBefore('#')
        val withoutQuery = withoutFragment.substringBefore('?')

        // Extract path portion after host
        val schemeEnd = withoutQuery.indexOf("://")
        val pathStart = if (schemeEnd >= 0) {
            val afterScheme = schemeEnd + 3
            val slashAfterHost = withoutQuery.indexOf('/', afterScheme)
            if (slashAfterHost >= 0) withoutQuery.substring(slashAfterHost + 1) else ""
        } else {
            withoutQuery
        }

        return pathStart.trimStart('/')
    }

    // Candidate cache sizes in bytes, each paired with its chapter limit; the first is the default.
    val defaultCacheTier: PlaintextCacheBudget = (
        listOf(
            PlaintextCacheBudget(4 * 1024 * 1024, 2),
            PlaintextCacheBudget(8 * 1024 * 1024, 3),
            PlaintextCacheBudget(16 * 1024 * 1024, 4),
        )
    ).first()
}
