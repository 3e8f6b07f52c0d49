/*
 * Immutable holder of a selected text and its optional surrounding text, bound to
 * CorrectionTextContextEntitySerializer through the @Serializable annotation.
 */
package feedback

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

@Serializable(with = CorrectionTextContextEntitySerializer::class)
data class CorrectionTextContextEntity(
    // 上文。
    val beforeText: String?,
    // 用户选中的文本。
    val selectedText: String,
    // 下文。
    val afterText: String?,
) {
    // Used by the serializer; seen0 flags which elements were decoded, selectedText is required.
    @OptIn(InternalSerializationApi::class)
    constructor(beforeText: String?, seen0: Int, selectedText: String, afterText: String?) : this(
        if ((seen0 and 1) == 0) null else beforeText,
        run<String> {
            // Bit 2 belongs to selectedText. If seen0 is 1 (only beforeText decoded), 1 and 2 is
            // 0, and this throws before any object is built.
            if (2 != (seen0 and 2)) {
                throwMissingFieldException(seen0, 2, CorrectionTextContextEntitySerializer.descriptor)
            }
            selectedText
        },
        if ((seen0 and 4) == 0) null else afterText,
    )

    companion object
}
