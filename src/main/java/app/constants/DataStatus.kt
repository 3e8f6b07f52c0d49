package app.constants

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * State of a synced user record (note, bookmark, shelf item): [value] is what the database column
 * dataStatus stores: 0 normal, -1 in the recycle bin, -2 deleted (the schema's comments).
 */
@Serializable
@SerialName("com.pelnetec.talnenia.constants.DataStatus")
enum class DataStatus(val value: Int) {
    NORMAL(0),
    RECYCLED(-1),
    DELETED(-2);

    companion object {
        /** The status stored as [value]; any value that is not RECYCLED or DELETED is NORMAL. */
        fun contentOf(value: Int): DataStatus = entries.firstOrNull { it.value == value } ?: NORMAL
    }
}
