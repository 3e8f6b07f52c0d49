@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer of the Alipay pay info (AlipayInfo on the wire): one optional nullable String element
 * "payInfo", held in Contributor.name. An absent payInfo reads as "".
 */
object AlipayInfoSerializer : GeneratedSerializer<Contributor> {

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.AlipayInfo", this, 1).apply {
            addElement("payInfo", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer().nullable)

    override fun serialize(encoder: Encoder, value: Contributor) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.name != "") {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.name)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Contributor {
        val input = decoder.beginStructure(descriptor)
        var seen = 0
        var payInfo: String? = null
        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                -1 -> break
                0 -> {
                    payInfo = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), payInfo)
                    seen = seen or 1
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return Contributor().also { it.name = if (seen and 1 == 0) "" else payInfo }
    }
}
