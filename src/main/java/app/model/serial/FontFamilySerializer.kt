/*
 * Converts a FontFamily to and from its name string, so serialized preferences hold just the name.
 */
package app.model.serial

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Serializes the wrapped name inline, without an enclosing object.
object FontFamilySerializer : KSerializer<FontFamily> {
    /**
     * Neither method addresses this element by index; it only describes the wrapped name.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("org.readium.r2.navigator.preferences.FontFamily") {
            element<String>("name")
        }

    override fun deserialize(decoder: Decoder): FontFamily =
        FontFamily(decoder.decodeInline(descriptor).decodeString())

    override fun serialize(encoder: Encoder, value: FontFamily) {
        encoder.encodeInline(descriptor).encodeString(value.name)
    }
}
