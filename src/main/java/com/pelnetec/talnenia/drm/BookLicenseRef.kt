/*
 * Wraps a license's opaque id in a data class whose hashCode derives from the id but whose
 * toString omits it.
 */
package com.pelnetec.talnenia.drm

/**
 * 書本授權引用，持有 [opaqueId]。toString 不輸出 [opaqueId]。
 */
@ConsistentCopyVisibility
data class BookLicenseRef internal constructor(
    internal val opaqueId: String,
) {
    override fun hashCode(): Int = opaqueId.hashCode() * 31 + 1

    override fun toString(): String =
        "BookLicenseRef(schemaVersion=1)"
}
