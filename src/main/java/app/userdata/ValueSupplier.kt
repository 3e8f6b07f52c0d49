package app.userdata

/**
 * The UserFileInfo row mapper of the two UserFileInfo queries: [kind] 0 the single-file query
 * (EntityFactory's FileIdSuffixedFileInfoFactory), 1 the per-resource list
 * (ResourceIdSuffixedFileInfoFactory). Both read the nine columns in table order (fileId,
 * resourceId, fileName, fileType, trial, md5, fileFormatVersion, actualFileSize, fileSize).
 */
class ValueSupplier(
    private val kind: Int
) : Function9<Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any> {
    override fun invoke(
        p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?, p7: Any?, p8: Any?, p9: Any?
    ): Any = (if (kind == 0) ::FileIdSuffixedFileInfoFactory else ::ResourceIdSuffixedFileInfoFactory)(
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
