package app.userdata

import app.library.UserFileInfo

/**
 * Builds a [UserFileInfo] from the nine UserFileInfo columns in table order (fileId, resourceId,
 * fileName, fileType, trial, md5, fileFormatVersion, actualFileSize, fileSize). [kind] tells the
 * single-file query (0) from the per-resource list (1); both read the same layout.
 */
class ValueSupplier(
    private val kind: Int
) : Function9<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any> {
    override fun invoke(
        p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?, p9: Any?
    ): Any = UserFileInfo(
        p1 as String,
        p2 as String,
        p3 as String?,
        p4 as String?,
        (p5 as Number).toLong(),
        p6 as String?,
        (p7 as Number).toInt(),
        (p8 as Number).toLong(),
        (p9 as Number).toLong()
    )
}
