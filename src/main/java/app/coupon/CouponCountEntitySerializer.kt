/*
 * Lets kotlinx.serialization formats read and write a CouponCounter through the Codec interface.
 * One descriptor serves both directions, and callers share the single instance because the
 * constructor is private.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.coupon

import app.serialization.Codec
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Reads and writes a [CouponCounter] as an object with one optional int element, count; a missing
 * count leaves it at 0, and a count of 0 is not written.
 */
class CouponCountEntitySerializer private constructor() : Codec {
    private val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("app.coupon.CouponCounter", null, 1).apply {
            addElement("count", isOptional = true)
        }

    override fun getDescriptor(): SerialDescriptor = descriptor

    override fun deserialize(decoder: Decoder): Any {
        val dec = decoder.beginStructure(descriptor)
        val counter = CouponCounter()
        while (true) {
            // Index 0 is the only element. Any other index the decoder reports throws
            // UnknownFieldException instead of being skipped.
            when (val i = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> counter.count = dec.decodeIntElement(descriptor, 0)
                else -> throw UnknownFieldException(i)
            }
        }
        // The decoder is closed only after the loop has seen DECODE_DONE.
        dec.endStructure(descriptor)
        return counter
    }

    override fun serialize(encoder: Encoder, value: Any?) {
        // The cast throws ClassCastException for null or for any value that is not a
        // CouponCounter.
        val counter = value as CouponCounter
        val enc = encoder.beginStructure(descriptor)
        // A format that encodes defaults writes count even when it is 0, and a count of 3 is
        // written under either setting.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || counter.count != 0) {
            enc.encodeIntElement(descriptor, 0, counter.count)
        }
        enc.endStructure(descriptor)
    }

    companion object {
        @JvmField
        val instance = CouponCountEntitySerializer()
    }
}
