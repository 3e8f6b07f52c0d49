/*
 * Converts NamedValue objects to and from a two-field structure whose fields are named "name" and
 * "deeplink", which map onto key and value. Both directions use the same descriptor, so elements 0
 * and 1 must keep the order declared here. On both sides an empty string acts as the default.
 */
package api.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object DeeplinkEntitySerializer : GeneratedSerializer<NamedValue> {
    /**
     * Both elements are optional, so input that lacks either one still decodes.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pelnetec.talnenia.entity.base.DeeplinkEntity") {
        element("name", String.serializer().descriptor, isOptional = true)
        element("deeplink", String.serializer().descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer())

    /**
     * Reads element indices until DECODE_DONE. An absent field keeps its empty-string default, and
     * any index other than 0 or 1 throws UnknownFieldException. Example: input with only deeplink
     * yields key "" and value set to that link.
     */
    override fun deserialize(decoder: Decoder): NamedValue = decoder.decodeStructure(descriptor) {
        var key: String = ""
        var value: String = ""
        while (true){
            when(val index = decodeElementIndex(descriptor)){
                0 -> key = decodeStringElement(descriptor,0)
                1 -> value = decodeStringElement(descriptor,1)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw UnknownFieldException(index)
            }
        }
        NamedValue().also { it.key = key; it.value = value }
    }

    override fun serialize(encoder: Encoder, value: NamedValue) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // An empty key or value is skipped unless the format asks for defaults to be encoded. This
        // mirrors the empty-string fallback in deserialize, so a round trip keeps empty fields
        // empty.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.key != "") composite.encodeStringElement(descriptor,0,value.key)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.value !="")  composite.encodeStringElement(descriptor,1,value.value)
        composite.endStructure(descriptor)
    }

}
