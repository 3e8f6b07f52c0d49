/*
 * Holds one reader note or highlight: where it sits in a resource, its mark style and colour, its
 * texts, its timestamps and its sync state. A new instance starts from field defaults. It can be
 * copied from another NoteEntity, converted from an UnReportNote, or built by the companion's
 * mapper functions from column values. isEquals matches notes by position only.
 * kotlinx.serialization writes it, with the colour stored under a fixed key.
 */
package com.pelnetec.talnenia.entity

import io.ktor.util.date.getTimeMillis
import com.microsoft.clarity.ub.NoteRow
import app.library.UnReportNote
import app.constants.DataStatus
import com.pelnetec.talnenia.constants.HighlightColorType
import kotlinx.serialization.SerialName
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.EnumSerializer

@Serializable
class NoteEntity {
    /**
     * Nullable, but every constructor path and mapper shown here assigns a String from its source.
     */
    var dataId: String? = ""
    var resourceId = ""
    var markStyle = 0 // 0：标记; 1：划线;
    /**
     * The serialized key is fixed here, separately from the property name, so renaming the Kotlin
     * property does not change the stored key.
     */
    @SerialName("highLightColorType")
    var highlightColorType: HighlightColorType = HighlightColorType.COLOR_RED
    var summary = ""
    var filePosition: Int = 0
    var pagePath = ""
    var wordStartOffset = 0
    var wordEndOffset = 0
    var noteTitle = ""
    var noteText = ""
    var tocTitle = ""
    /**
     * Both timestamps read the clock when the object is built, so a fresh note has equal create
     * and update times until a mapper or constructor overwrites them.
     */
    var createTime: Long = getTimeMillis()
    var lastUpdateTime: Long = getTimeMillis()
    var dataStatus: Int = DataStatus.NORMAL.value
    var versionCode = 1
    var conflictRemoteId = ""
    var remoteId = ""
    /** Marks a note made for a search hit rather than by the reader; NoteEntitySerializer writes it only when true. */
    var isSearchHighlight = false
    /**
     * Only the NoteEntity copy constructor carries extraData and fileName over; the mappers and
     * the UnReportNote constructor leave null and "".
     */
    var extraData: String? = null
    var fileName = ""

    /**
     * Flattens the summary to one line by turning "\n" and U+2028 into spaces, so "a\nb" becomes
     * "a b".
     */
    val displaySummery: String
        get() = summary.replace('\n', ' ').replace('\u2028', ' ')

    /**
     * Two notes count as the same when they cover the same span in the same page of the same
     * resource. Colour, text, ids and status are ignored, so a red and a yellow mark over offsets
     * 5 to 9 compare equal.
     */
    fun isEquals(noteEntity: NoteEntity): Boolean {
        return (
            noteEntity.resourceId == resourceId &&
                noteEntity.pagePath == pagePath &&
                noteEntity.wordStartOffset == wordStartOffset &&
                noteEntity.wordEndOffset == wordEndOffset
            )
    }

    companion object {
        /**
         * These match the 0 and 1 values that markStyle takes.
         */
        const val STYLE_HIGHLIGHT = 0 // 高亮
        const val STYLE_DRAW_LINE = 1 // 划线

        /** Serializers NoteEntitySerializer takes by element index: highLightColorType 3. */
        val lazySerializers: Array<Lazy<KSerializer<*>>> = Array(21) { index ->
            lazy(LazyThreadSafetyMode.PUBLICATION) {
                // PUBLICATION mode lets racing threads each run the initializer, but all of them
                // see the first value stored.
                when (index) {
                    // Index 3 is highlightColorType: dataId, resourceId and markStyle come before
                    // it, so moving a property above it shifts this index.
                    3 -> EnumSerializer("com.pelnetec.talnenia.constants.HighlightColorType", HighlightColorType.values())
                    else -> throw IllegalArgumentException("element $index has no lazy serializer")
                }
            }
        }

        /**
         * Builds a note from column values. A null text becomes "", and the colour string is
         * parsed by contentOf. remoteId, conflictRemoteId, isSearchHighlight, extraData and
         * fileName keep their defaults.
         */
        fun mapper(
            dataId: String,
            resourceId: String,
            highlightColorType: String?,
            summary: String?,
            filePosition: Int,
            pagePath: String,
            wordStartOffset: Int,
            wordEndOffset: Int,
            markStyle: Int,
            noteTitle: String?,
            noteText: String?,
            tocTitle: String?,
            dataStatus: Int,
            versionCode: Int,
            createTime: Long,
            lastUpdateTime: Long
        ): NoteEntity {
            return NoteEntity().apply {
                this.dataId = dataId
                this.resourceId = resourceId
                this.highlightColorType = HighlightColorType.contentOf(highlightColorType)
                this.summary = summary ?: ""
                this.pagePath = pagePath
                this.tocTitle = tocTitle ?: ""
                this.wordStartOffset = wordStartOffset
                this.wordEndOffset = wordEndOffset
                this.markStyle = markStyle
                this.noteText = noteText ?: ""
                this.noteTitle = noteTitle ?: ""
                this.lastUpdateTime = lastUpdateTime
                this.createTime = createTime
                this.dataStatus = dataStatus
                this.versionCode = versionCode
                this.filePosition = filePosition
            }
        }

        /**
         * Same as mapper, but it also sets remoteId and conflictRemoteId, turning null into "".
         */
        fun mapperGetNoteListData(
            dataId: String,
            resourceId: String,
            highlightColorType: String?,
            summary: String?,
            filePosition: Int,
            pagePath: String,
            wordStartOffset: Int,
            wordEndOffset: Int,
            markStyle: Int,
            noteTitle: String?,
            noteText: String?,
            tocTitle: String?,
            dataStatus: Int,
            versionCode: Int,
            createTime: Long,
            lastUpdateTime: Long,
            remoteId: String?,
            conflictRemoteId: String?
        ): NoteEntity {
            return NoteEntity().apply {
                this.dataId = dataId
                this.resourceId = resourceId
                this.highlightColorType = HighlightColorType.contentOf(highlightColorType)
                this.summary = summary ?: ""
                this.pagePath = pagePath
                this.tocTitle = tocTitle ?: ""
                this.wordStartOffset = wordStartOffset
                this.wordEndOffset = wordEndOffset
                this.markStyle = markStyle
                this.noteText = noteText ?: ""
                this.noteTitle = noteTitle ?: ""
                this.lastUpdateTime = lastUpdateTime
                this.createTime = createTime
                this.dataStatus = dataStatus
                this.versionCode = versionCode
                this.filePosition = filePosition
                this.remoteId = remoteId ?: ""
                this.conflictRemoteId = conflictRemoteId ?: ""
            }
        }
    }

    constructor()

    /**
     * Copies every stored property, one by one, so a new property must be added here too or copies
     * will silently carry its default.
     */
    constructor(note: NoteEntity) {
        dataId = note.dataId
        remoteId = note.remoteId
        resourceId = note.resourceId
        highlightColorType = note.highlightColorType
        summary = note.summary
        pagePath = note.pagePath
        tocTitle = note.tocTitle
        wordStartOffset = note.wordStartOffset
        wordEndOffset = note.wordEndOffset
        markStyle = note.markStyle
        noteText = note.noteText
        noteTitle = note.noteTitle
        lastUpdateTime = note.lastUpdateTime
        createTime = note.createTime
        dataStatus = note.dataStatus
        versionCode = note.versionCode
        filePosition = note.filePosition
        conflictRemoteId = note.conflictRemoteId
        isSearchHighlight = note.isSearchHighlight
        extraData = note.extraData
        fileName = note.fileName
    }

    /**
     * Optional values from the row fall back to "", matching the non-null defaults; dataId, resourceId
     * and pagePath are taken as given.
     */
    constructor(note: UnReportNote) {
        // isSearchHighlight, extraData and fileName are not read from the row and keep their
        // defaults.
        dataId = note.dataId
        remoteId = note.remoteId ?: ""
        resourceId = note.resourceId
        // The colour comes in as a String and is turned into the enum the same way the mappers do
        // it.
        highlightColorType = HighlightColorType.contentOf(note.highlightColorType)
        summary = note.summary ?: ""
        pagePath = note.pagePath
        tocTitle = note.tocTitle ?: ""
        wordStartOffset = note.wordStartOffset
        wordEndOffset = note.wordEndOffset
        markStyle = note.markStyle
        noteText = note.noteText ?: ""
        noteTitle = note.noteTitle ?: ""
        lastUpdateTime = note.lastUpdateTime
        createTime = note.createTime
        dataStatus = note.dataStatus
        versionCode = note.versionCode
        filePosition = note.filePosition
        conflictRemoteId = note.conflictRemoteId ?: ""
    }

    constructor(note: NoteRow) {
        throw NullPointerException()
    }
}
