/*
 * Answers one question about a resource href, chosen by mode. It returns the href's layout-mode
 * variant, or whether the href counts as protected, or otherwise it only logs the href with the
 * host's ids.
 */
package com.pelnetec.talnenia.ui.reader.readium

import v9.Logger2

class PlainHtmlResourceHandler(
    val host: ResourceResolver,
    val mode: Int,
) : (String) -> Any? {

    override fun invoke(resourceHref: String): Any? {
        return when (mode) {
            MODE_RESOLVE_LAYOUT_MODE ->
                host.layoutModeResolver.invoke(resourceHref).variant

            MODE_IS_PROTECTED -> {
                val contentSource = host.contentSource.invoke()
                // The href is protected only when the content source returns false and the href
                // passes the protection check.
                !contentSource && ReaderResourceUtils.isProtectedResource(resourceHref)
            }

            else -> {
                val fileId = host.fileId
                val resourceId = host.resourceId

                Logger2.log(
                    "WdPlainHtmlContentProtection",
                    "[ReadiumPerf] $resourceHref fileId=$fileId resourceId=$resourceId",
                )
                // The logging mode returns Unit, because the function type must give back a value.
                Unit
            }
        }
    }

    private companion object {
        const val MODE_RESOLVE_LAYOUT_MODE = 0
        const val MODE_IS_PROTECTED = 1
    }
}
