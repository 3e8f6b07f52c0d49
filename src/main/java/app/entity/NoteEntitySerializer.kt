/*
 * Converts NoteEntity to and from any kotlinx.serialization format, working by element index
 * rather than by reflection. The descriptor fixes 21 elements in one order. childSerializers,
 * deserialize and serialize all use that same order, for their indices, their when branches and
 * their mask bits, so all four must change together. deserialize reads whatever elements arrive,
 * records which ones it saw in a bitmask, and then builds a NoteEntity that fills in defaults for
 * the rest. serialize leaves out elements that equal those same defaults, unless the format asks
 * for defaults to be written. The highlight colour is the only element whose serializer comes from
 * NoteEntity itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import com.pelnetec.talnenia.constants.HighlightColorType
import app.constants.DataStatus
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.serializer
import com.pelnetec.talnenia.entity.NoteEntity

/**
 * The opt-ins cover the internal and experimental serialization APIs that the serializer below is
 * built on.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object NoteEntitySerializer : GeneratedSerializer<NoteEntity> {
	/**
	 * The count passed here, 21, must equal the number of addElement calls. Every element is
	 * marked optional with true, so a decoder accepts input that leaves any of them out.
	 */
	override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
		"com.pelnetec.talnenia.entity.NoteEntity", this, 21
	).apply {
		addElement("dataId", true)
		addElement("resourceId", true)
		addElement("markStyle", true)
		// Formats read and write this exact spelling, with a capital L, as the key, not the name
		// of the property. Changing it breaks compatibility with data already stored.
		addElement("highLightColorType", true)
		addElement("summary", true)
		addElement("filePosition", true)
		addElement("pagePath", true)
		addElement("wordStartOffset", true)
		addElement("wordEndOffset", true)
		addElement("noteTitle", true)
		addElement("noteText", true)
		addElement("tocTitle", true)
		addElement("createTime", true)
		addElement("lastUpdateTime", true)
		addElement("dataStatus", true)
		addElement("versionCode", true)
		addElement("conflictRemoteId", true)
		addElement("remoteId", true)
		addElement("isSearchHighlight", true)
		addElement("extraData", true)
		addElement("fileName", true)
	}
	/**
	 * Gives one serializer per element, in descriptor order. Index 0 (dataId) and index 19
	 * (extraData) are nullable. Index 3 uses the same NoteEntity.lazySerializers entry that
	 * deserialize and serialize cast and use.
	 */
	override fun childSerializers(): Array<KSerializer<*>> {
		return arrayOf(serializer<String>().nullable, serializer<String>(), serializer<Int>(), NoteEntity.lazySerializers[3].value, serializer<String>(), serializer<Int>(), serializer<String>(), serializer<Int>(), serializer<Int>(), serializer<String>(), serializer<String>(), serializer<String>(), serializer<Long>(), serializer<Long>(), serializer<Int>(), serializer<Int>(), serializer<String>(), serializer<String>(), serializer<Boolean>(), serializer<String>().nullable, serializer<String>()
		)
	}
	/**
	 * Elements may arrive in any order, and any of them may be missing. A missing element takes
	 * the default assigned after the loop, not the initial value of its local variable.
	 */
	override fun deserialize(decoder: Decoder): NoteEntity {
		val descriptor = this.descriptor
		val composite = decoder.beginStructure(descriptor)
		
		// These starting values only hold each slot until the loop runs. dataId and extraData are
		// nullable because their elements are decoded as nullable.
		var dataId: String? = null
		var resourceId = ""
		var markStyle = 0
		var highLightColorType: HighlightColorType? = null
		var summary = ""
		var filePosition = 0
		var pagePath = ""
		var wordStartOffset = 0
		var wordEndOffset = 0
		var noteTitle = ""
		var noteText = ""
		var tocTitle = ""
		var createTime = 0L
		var lastUpdateTime = 0L
		var dataStatus = 0
		var versionCode = 0
		var conflictRemoteId = ""
		var remoteId = ""
		var isSearchHighlight = false
		var extraData: String? = null
		var fileName = ""
		// Bit n is set once element n has been read; unread elements take their defaults.
		var seenMask = 0
		
		// The loop runs until the decoder returns DECODE_DONE. Any index outside 0 to 20 throws
		// UnknownFieldException. If a key repeats, the later value overwrites the earlier one and
		// the bit stays set.
		while (true) {
			when (val index = composite.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> break
				0 -> {
					// An explicit null in the input is accepted here and still sets bit 0x1.
					dataId = composite.decodeNullableSerializableElement(descriptor, 0, serializer<String>(), dataId)
					seenMask = seenMask or 0x1
				}
				1 -> {
					resourceId = composite.decodeStringElement(descriptor, 1)
					seenMask = seenMask or 0x2
				}
				2 -> {
					markStyle = composite.decodeIntElement(descriptor, 2)
					seenMask = seenMask or 0x4
				}
				3 -> {
					// The lazily created serializer is cast to the enum type. A successful decode
					// yields a non-null value before bit 0x8 is set.
					highLightColorType = composite.decodeSerializableElement(descriptor, 3, NoteEntity.lazySerializers[3].value as DeserializationStrategy<HighlightColorType>, highLightColorType)
					seenMask = seenMask or 0x8
				}
				4 -> {
					summary = composite.decodeStringElement(descriptor, 4)
					seenMask = seenMask or 0x10
				}
				5 -> {
					filePosition = composite.decodeIntElement(descriptor, 5)
					seenMask = seenMask or 0x20
				}
				6 -> {
					pagePath = composite.decodeStringElement(descriptor, 6)
					seenMask = seenMask or 0x40
				}
				7 -> {
					wordStartOffset = composite.decodeIntElement(descriptor, 7)
					seenMask = seenMask or 0x80
				}
				8 -> {
					wordEndOffset = composite.decodeIntElement(descriptor, 8)
					seenMask = seenMask or 0x100
				}
				9 -> {
					noteTitle = composite.decodeStringElement(descriptor, 9)
					seenMask = seenMask or 0x200
				}
				10 -> {
					noteText = composite.decodeStringElement(descriptor, 10)
					seenMask = seenMask or 0x400
				}
				11 -> {
					tocTitle = composite.decodeStringElement(descriptor, 11)
					seenMask = seenMask or 0x800
				}
				12 -> {
					createTime = composite.decodeLongElement(descriptor, 12)
					seenMask = seenMask or 0x1000
				}
				13 -> {
					lastUpdateTime = composite.decodeLongElement(descriptor, 13)
					seenMask = seenMask or 0x2000
				}
				14 -> {
					dataStatus = composite.decodeIntElement(descriptor, 14)
					seenMask = seenMask or 0x4000
				}
				15 -> {
					versionCode = composite.decodeIntElement(descriptor, 15)
					seenMask = seenMask or 0x8000
				}
				16 -> {
					conflictRemoteId = composite.decodeStringElement(descriptor, 16)
					seenMask = seenMask or 0x10000
				}
				17 -> {
					remoteId = composite.decodeStringElement(descriptor, 17)
					seenMask = seenMask or 0x20000
				}
				18 -> {
					isSearchHighlight = composite.decodeBooleanElement(descriptor, 18)
					seenMask = seenMask or 0x40000
				}
				19 -> {
					extraData = composite.decodeNullableSerializableElement(descriptor, 19, serializer<String>(), extraData)
					seenMask = seenMask or 0x80000
				}
				20 -> {
					fileName = composite.decodeStringElement(descriptor, 20)
					seenMask = seenMask or 0x100000
				}
				else -> throw UnknownFieldException(index)
			}
		}
		// endStructure has to come after the loop so the decoder can finish reading the structure.
		composite.endStructure(descriptor)
		
		// Each property is taken from the input only when its bit is set. For example, if only
		// dataId and the colour arrive, seenMask is 0x1 | 0x8 = 0x9, so those two keep their
		// decoded values and the other nineteen fall back to defaults.
		return NoteEntity().apply {
			// If dataId arrived as an explicit null, bit 0x1 is set, so null is assigned here
			// rather than "".
			this.dataId = if ((seenMask and 0x1) == 0) "" else dataId
			this.resourceId = if ((seenMask and 0x2) == 0) "" else resourceId
			this.markStyle = if ((seenMask and 0x4) == 0) 0 else markStyle
			// A missing colour becomes COLOR_RED. The !! holds because bit 0x8 is set only right
			// after a non-null decode.
			this.highlightColorType = if ((seenMask and 0x8) == 0) HighlightColorType.COLOR_RED else highLightColorType!!
			this.summary = if ((seenMask and 0x10) == 0) "" else summary
			this.filePosition = if ((seenMask and 0x20) == 0) 0 else filePosition
			this.pagePath = if ((seenMask and 0x40) == 0) "" else pagePath
			this.wordStartOffset = if ((seenMask and 0x80) == 0) 0 else wordStartOffset
			this.wordEndOffset = if ((seenMask and 0x100) == 0) 0 else wordEndOffset
			this.noteTitle = if ((seenMask and 0x200) == 0) "" else noteTitle
			this.noteText = if ((seenMask and 0x400) == 0) "" else noteText
			this.tocTitle = if ((seenMask and 0x800) == 0) "" else tocTitle
			// Missing timestamps take the clock time at the moment of decoding, so decoding the
			// same input twice can give different createTime and lastUpdateTime values.
			this.createTime = if ((seenMask and 0x1000) == 0) System.currentTimeMillis() else createTime
			this.lastUpdateTime = if ((seenMask and 0x2000) == 0) System.currentTimeMillis() else lastUpdateTime
			// A missing dataStatus becomes DataStatus.NORMAL.value, and a missing versionCode on
			// the next line becomes 1.
			this.dataStatus = if ((seenMask and 0x4000) == 0) DataStatus.NORMAL.value else dataStatus
			this.versionCode = if ((seenMask and 0x8000) == 0) 1 else versionCode
			this.conflictRemoteId = if ((seenMask and 0x10000) == 0) "" else conflictRemoteId
			this.remoteId = if ((seenMask and 0x20000) == 0) "" else remoteId
			this.isSearchHighlight = if ((seenMask and 0x40000) == 0) false else isSearchHighlight
			this.extraData = if ((seenMask and 0x80000) == 0) null else extraData
			this.fileName = if ((seenMask and 0x100000) == 0) "" else fileName
		}
	}
	/**
	 * Each element is written if the format asks for defaults or if the value differs from the
	 * default that deserialize would assign. An element left out therefore comes back as that same
	 * default.
	 */
	override fun serialize(encoder: Encoder, value: NoteEntity) {
		val descriptor = this.descriptor
		val composite = encoder.beginStructure(descriptor)
		
		// A null dataId is not equal to "", so it is written out as an explicit null.
		if (composite.shouldEncodeElementDefault(descriptor, 0) || value.dataId != "")
			composite.encodeNullableSerializableElement(descriptor, 0, serializer<String>(), value.dataId)
		
		if (composite.shouldEncodeElementDefault(descriptor, 1) || value.resourceId != "")
			composite.encodeStringElement(descriptor, 1, value.resourceId)
		
		if (composite.shouldEncodeElementDefault(descriptor, 2) || value.markStyle != 0)
			composite.encodeIntElement(descriptor, 2, value.markStyle)
		
		// When the colour is COLOR_RED it is left out, and decoding supplies COLOR_RED again.
		if (composite.shouldEncodeElementDefault(descriptor, 3) || value.highlightColorType != HighlightColorType.COLOR_RED)
			composite.encodeSerializableElement(descriptor, 3, NoteEntity.lazySerializers[3].value as KSerializer<HighlightColorType>, value.highlightColorType)
		
		if (composite.shouldEncodeElementDefault(descriptor, 4) || value.summary != "")
			composite.encodeStringElement(descriptor, 4, value.summary)
		
		if (composite.shouldEncodeElementDefault(descriptor, 5) || value.filePosition != 0)
			composite.encodeIntElement(descriptor, 5, value.filePosition)
		
		if (composite.shouldEncodeElementDefault(descriptor, 6) || value.pagePath != "")
			composite.encodeStringElement(descriptor, 6, value.pagePath)
		
		if (composite.shouldEncodeElementDefault(descriptor, 7) || value.wordStartOffset != 0)
			composite.encodeIntElement(descriptor, 7, value.wordStartOffset)
		
		if (composite.shouldEncodeElementDefault(descriptor, 8) || value.wordEndOffset != 0)
			composite.encodeIntElement(descriptor, 8, value.wordEndOffset)
		
		if (composite.shouldEncodeElementDefault(descriptor, 9) || value.noteTitle != "")
			composite.encodeStringElement(descriptor, 9, value.noteTitle)
		
		if (composite.shouldEncodeElementDefault(descriptor, 10) || value.noteText != "")
			composite.encodeStringElement(descriptor, 10, value.noteText)
		
		if (composite.shouldEncodeElementDefault(descriptor, 11) || value.tocTitle != "")
			composite.encodeStringElement(descriptor, 11, value.tocTitle)
		
		if (composite.shouldEncodeElementDefault(descriptor, 12) || value.createTime != System.currentTimeMillis())
			composite.encodeLongElement(descriptor, 12, value.createTime)
		
		if (composite.shouldEncodeElementDefault(descriptor, 13) || value.lastUpdateTime != System.currentTimeMillis())
			composite.encodeLongElement(descriptor, 13, value.lastUpdateTime)
		
		if (composite.shouldEncodeElementDefault(descriptor, 14) || value.dataStatus != DataStatus.NORMAL.value)
			composite.encodeIntElement(descriptor, 14, value.dataStatus)
		
		if (composite.shouldEncodeElementDefault(descriptor, 15) || value.versionCode != 1)
			composite.encodeIntElement(descriptor, 15, value.versionCode)
		
		if (composite.shouldEncodeElementDefault(descriptor, 16) || value.conflictRemoteId != "")
			composite.encodeStringElement(descriptor, 16, value.conflictRemoteId)
		
		if (composite.shouldEncodeElementDefault(descriptor, 17) || value.remoteId != "")
			composite.encodeStringElement(descriptor, 17, value.remoteId)
		
		// Because false is the default, this element is written only when the value is true,
		// unless defaults are requested.
		if (composite.shouldEncodeElementDefault(descriptor, 18) || value.isSearchHighlight)
			composite.encodeBooleanElement(descriptor, 18, value.isSearchHighlight)
		
		// extraData is written only when it is non-null, unless defaults are requested.
		if (composite.shouldEncodeElementDefault(descriptor, 19) || value.extraData != null)
			composite.encodeNullableSerializableElement(descriptor, 19, serializer<String>(), value.extraData)
		
		if (composite.shouldEncodeElementDefault(descriptor, 20) || value.fileName != "")
			composite.encodeStringElement(descriptor, 20, value.fileName)
		
		// Closes the structure after all 21 checks have run in descriptor order.
		composite.endStructure(descriptor)
	}
}
