package com.pelnetec.talnenia.ui.reader.readium

object HrefUtils {

    /**
     * Reduces [href] to the part that follows its scheme and host.
     */
    fun getPathFromHref(href: String): String {
        // Strip fragment and query
        val withoutFragment = jw.r.N0(href, '#')
        val withoutQuery = jw.r.N0(withoutFragment, '?')

        // Extract path portion after host
        val schemeEnd = withoutQuery.indexOf("://")
        val pathStart = if (schemeEnd >= 0) {
            val afterScheme = schemeEnd + 3
            val slashAfterHost = withoutQuery.indexOf('/', afterScheme)
            if (slashAfterHost >= 0) withoutQuery.substring(slashAfterHost + 1) else ""
        } else {
            withoutQuery
        }

        return jw.r.a1(pathStart, '/')
    }

    // Candidate cache sizes in bytes, each paired with its tier.
    val defaultCacheTier: CacheTierDef = ws.q_2.o0(
        listOf(
            CacheTierDef(bytes = 4 * 1024 * 1024, tier = 2),
            CacheTierDef(bytes = 8 * 1024 * 1024, tier = 3),
            CacheTierDef(bytes = 16 * 1024 * 1024, tier = 4),
        )
    ) as CacheTierDef
}
