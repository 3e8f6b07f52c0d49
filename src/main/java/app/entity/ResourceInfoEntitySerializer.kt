/*
 * Converts ResourceInfoEntity to and from kotlinx.serialization formats by element index. It
 * handles two optional elements, resourceId and lastVisitTime. Decoding tracks which elements
 * arrived in a bitmask and gives the missing ones "" and 0L. Encoding leaves out an element when
 * it already equals that default, unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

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
import com.pelnetec.talnenia.entity.ResourceInfoEntity

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ResourceInfoEntitySerializer : GeneratedSerializer<ResourceInfoEntity> {
	/**
	 * Both elements are marked optional, and their index order (0 and 1) is shared with
	 * childSerializers and with the mask bits.
	 */
	override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
		"com.pelnetec.talnenia.entity.ResourceInfoEntity", this, 2
	).apply {
		addElement("resourceId", true)
		addElement("lastVisitTime", true)
	}
	override fun childSerializers(): Array<KSerializer<*>> {
		return arrayOf(serializer<String>().nullable, serializer<Long>())
	}

	override fun deserialize(decoder: Decoder): ResourceInfoEntity {
		val descriptor = this.descriptor
		val composite = decoder.beginStructure(descriptor)
		
		var resourceId: String? = null
		var lastVisitTime = 0L
		// Bit n is set once element n has been read; unread elements take their defaults.
		var seenMask = 0

		// Reads elements until DECODE_DONE. An index other than 0 or 1 throws
		// UnknownFieldException.
		while (true) {
			when (val index = composite.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> break
				0 -> {
					resourceId = composite.decodeNullableSerializableElement(descriptor, 0, serializer<String>(), resourceId)
					seenMask = seenMask or 0x1
				}
				1 -> {
					lastVisitTime = composite.decodeLongElement(descriptor, 1)
					seenMask = seenMask or 0x2
				}
				else -> throw UnknownFieldException(index)
			}
		}
		composite.endStructure(descriptor)
		
		return ResourceInfoEntity().apply {
			// An explicit null for resourceId sets bit 0x1, so null is assigned here instead of
			// "".
			this.resourceId = if ((seenMask and 0x1) == 0) "" else resourceId
			this.lastVisitTime = if ((seenMask and 0x2) == 0) 0L else lastVisitTime
		}
	}

	override fun serialize(encoder: Encoder, value: ResourceInfoEntity) {
		val descriptor = this.descriptor
		val composite = encoder.beginStructure(descriptor)
		
		// A null resourceId differs from "", so it is written as an explicit null. An empty string
		// is left out unless defaults are requested.
		if (composite.shouldEncodeElementDefault(descriptor, 0) || value.resourceId != "")
			composite.encodeNullableSerializableElement(descriptor, 0, serializer<String>(), value.resourceId)
		
		if (composite.shouldEncodeElementDefault(descriptor, 1) || value.lastVisitTime != 0L)
			composite.encodeLongElement(descriptor, 1, value.lastVisitTime)
		
		composite.endStructure(descriptor)
	}
}
