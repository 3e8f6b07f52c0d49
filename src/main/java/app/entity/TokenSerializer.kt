/*
 * Converts Token to and from kotlinx.serialization formats using six optional elements. The two
 * expiry elements are Float, and createTime is a Long. Decoding loops over the indices the decoder
 * reports and records each one in a bitmask. It then passes that mask and the raw values to a
 * Token constructor, which chooses values for the elements that were not read. Encoding writes
 * each element only when defaults are requested or when the value differs from the default it
 * compares against.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.serializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object TokenSerializer : GeneratedSerializer<Token> {
	/**
	 * The element names listed here are the keys used in the encoded form. Their order, 0 to 5,
	 * must match the when branches, the mask bits and childSerializers.
	 */
	override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
		"com.pelnetec.talnenia.entity.Token", this, 6
	).apply {
		addElement("accessToken", true)
		addElement("expiredIn", true)
		addElement("refreshToken", true)
		addElement("refreshTokenExpiredIn", true)
		addElement("userId", true)
		addElement("createTime", true)
	}
	override fun childSerializers(): Array<KSerializer<*>> {
		// The expiry entries use the Float serializer, matching the decodeFloatElement and
		// encodeFloatElement calls made at indices 1 and 3.
		return arrayOf(serializer<String>(), serializer<Float>(), serializer<String>(), serializer<Float>(), serializer<String>(), serializer<Long>())
	}

	override fun deserialize(decoder: Decoder): Token {
		val descriptor = this.descriptor
		val composite = decoder.beginStructure(descriptor)
		
		var accessToken = ""
		var expiredIn = 0f
		var refreshToken = ""
		var refreshTokenExpiredIn = 0f
		var userId = ""
		var createTime = 0L
		// Bit n is set once element n has been read; the constructor fills in defaults for the rest.
		var seenMask = 0

		// Reads elements until DECODE_DONE. Any index outside 0 to 5 throws UnknownFieldException,
		// and a repeated key overwrites its earlier value.
		while (true) {
			when (val index = composite.decodeElementIndex(descriptor)) {
				CompositeDecoder.DECODE_DONE -> break
				0 -> {
					accessToken = composite.decodeStringElement(descriptor, 0)
					seenMask = seenMask or 0x1
				}
				1 -> {
					expiredIn = composite.decodeFloatElement(descriptor, 1)
					seenMask = seenMask or 0x2
				}
				2 -> {
					refreshToken = composite.decodeStringElement(descriptor, 2)
					seenMask = seenMask or 0x4
				}
				3 -> {
					refreshTokenExpiredIn = composite.decodeFloatElement(descriptor, 3)
					seenMask = seenMask or 0x8
				}
				4 -> {
					userId = composite.decodeStringElement(descriptor, 4)
					seenMask = seenMask or 0x10
				}
				5 -> {
					createTime = composite.decodeLongElement(descriptor, 5)
					seenMask = seenMask or 0x20
				}
				else -> throw UnknownFieldException(index)
			}
		}
		composite.endStructure(descriptor)
		// The mask is the constructor's first argument and the six values follow in descriptor
		// order. For example, if only accessToken and userId were read, the mask is 0x1 | 0x10 =
		// 0x11. The last argument is passed as null.
		return Token(seenMask, accessToken, expiredIn, refreshToken, refreshTokenExpiredIn, userId, createTime, null)
	}

	override fun serialize(encoder: Encoder, value: Token) {
		val descriptor = this.descriptor
		val composite = encoder.beginStructure(descriptor)
		
		if (composite.shouldEncodeElementDefault(descriptor, 0) || value.accessToken != "")
			composite.encodeStringElement(descriptor, 0, value.accessToken)
		
		// compareTo is used rather than ==, so -0f compares as different from 0f and is written,
		// and NaN is written too. Only a positive zero is skipped.
		if (composite.shouldEncodeElementDefault(descriptor, 1) || value.expiredIn.compareTo(0f) != 0)
			composite.encodeFloatElement(descriptor, 1, value.expiredIn)
		
		if (composite.shouldEncodeElementDefault(descriptor, 2) || value.refreshToken != "")
			composite.encodeStringElement(descriptor, 2, value.refreshToken)
		
		if (composite.shouldEncodeElementDefault(descriptor, 3) || value.refreshTokenExpiredIn.compareTo(0f) != 0)
			composite.encodeFloatElement(descriptor, 3, value.refreshTokenExpiredIn)
		
		if (composite.shouldEncodeElementDefault(descriptor, 4) || value.userId != "")
			composite.encodeStringElement(descriptor, 4, value.userId)
		
		if (composite.shouldEncodeElementDefault(descriptor, 5) || value.createTime != System.currentTimeMillis() / 1000)
			composite.encodeLongElement(descriptor, 5, value.createTime)
		
		composite.endStructure(descriptor)
	}
}
