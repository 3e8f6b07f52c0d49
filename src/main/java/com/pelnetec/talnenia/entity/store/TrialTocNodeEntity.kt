package com.pelnetec.talnenia.entity.store

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.ArrayListSerializer

/**
 * One node of a book's trial table of contents: its title, the file it lies in (fileUuid, fileId),
 * its trial status with how many of its characters the trial shows, and its child nodes. Every
 * field may be missing from the input and then keeps its default.
 */
@Serializable
class TrialTocNodeEntity {
    var tocText: String = ""
    var fileUuid: String = ""
    var fileId: Long = 0L
    var trialStatus: String = ""
    var trialVisibleChars: Int = 0
    var trialTotalChars: Int = 0
    var children: ArrayList<TrialTocNodeEntity> = ArrayList()

    companion object {
        /** Serializers of the list elements by element index: children 6. */
        val lazySerializers: Array<Lazy<KSerializer<*>>> = Array(7) { index ->
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                when (index) {
                    6 -> ArrayListSerializer(serializer())
                    else -> throw IllegalArgumentException("element $index is not a list")
                }
            }
        }
    }
}
