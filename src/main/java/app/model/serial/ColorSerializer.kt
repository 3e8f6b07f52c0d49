/*
 * Converts a ColorValue to and from its bare integer, so stored preferences hold a number rather
 * than a nested object.
 */
package app.model.serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Serializes the wrapped int inline, without an enclosing object.
object ColorSerializer : KSerializer<ColorValue> {
    /**
     * Neither method below addresses this element by index; it only describes the wrapped int.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("org.readium.r2.navigator.preferences.Color") {
            element<Int>("int")
        }

    override fun deserialize(decoder: Decoder): ColorValue {
        return ColorValue(value = decoder.decodeInline(descriptor).decodeInt())
    }

    override fun serialize(encoder: Encoder, value: ColorValue) {
        // Example: ColorValue(-16777216) is written as the plain number -16777216 and reads back
        // as an equal value.
        encoder.encodeInline(descriptor).encodeInt(value.value)
    }
}
