package app.entity

import com.pelnetec.talnenia.constants.HighlightColorType
import com.pelnetec.talnenia.entity.NoteEntity
import kotlinx.serialization.KSerializer

/**
 * NoteEntityFactory - Factory for NoteEntity creation
 * 
 * Provides factory method for creating NoteEntity instances with parameter mapping.
 * 
 * **Color Mapping:**
 * Converts the highlight color string to a HighlightColorType.
 */
object NoteEntityFactory {
	/**
	 * Creates NoteEntity instance with parameter mapping.
	 * 
	 * **Color Mapping:**
	 * Converts highLightColorType string to HighlightColorType via HighlightColorType.contentOf()
	 * 
	 * **Parameters with Defaults:**
	 * - Strings: default "" for null values
	 */
	fun create(
			dataId: String,
			resourceId: String,
			highLightColorType: String?,  // Note: takes String, converts to HighlightColorType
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
	) = NoteEntity().apply {
		// Null optional strings become "", so these non-null fields never hold null. dataId,
		// resourceId and pagePath are passed through as given. isSearchHighlight, extraData and
		// fileName are not set here and keep the values NoteEntity() gives them.
		this.dataId = dataId
		this.resourceId = resourceId
		// The nullable colour name goes straight to HighlightColorType.contentOf, which decides how null
		// or an unknown name maps.
		this.highlightColorType = HighlightColorType.contentOf(highLightColorType)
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
		this.filePosition = filePosition
		this.versionCode = versionCode
		this.remoteId = remoteId ?: ""
		this.conflictRemoteId = conflictRemoteId ?: ""

	}
	/**
	 * This returns the NoteEntitySerializer object declared in this package.
	 */
	fun serializer(): KSerializer<NoteEntity> = NoteEntitySerializer
}
