/*
 * Acts as a string callback whose result depends on kind: 0 gives the chapter context variant, 1
 * gives a Boolean markup-fallback check, and any other value logs the path with file and resource
 * ids and returns Unit.
 */
package com.pelnetec.talnenia.ui.reader.readium

import v9.Logger2 as AppLogger

class ReaderCallbackFunction(private val owner: WdAesContentProtection, private val kind: Int) : (String) -> Any? {
    override fun invoke(path: String): Any? {
        // Suppression is checked first, so isMarkupResource is not called while fallback is
        // suppressed.
        fun markupFallbackEligible(path: String): Boolean =
            !owner.isMarkupFallbackSuppressed() && isMarkupResource(path)

        return when (kind) {
            0 -> owner.resolveChapterContext(path).variant
            1 -> markupFallbackEligible(path)
            else -> {
                AppLogger.log(
                    "WdAesContentProtection",
                    "[ReadiumPerf] $path fileId=${owner.fileId} resourceId=${owner.resourceId}"
                )
                Unit
            }
        }
    }
}
