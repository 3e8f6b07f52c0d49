/*
 * Serializes ExchangeRatesEntity by hand on top of the internal GeneratedSerializer API, which is
 * why invisible-member access is suppressed. The descriptor, childSerializers, deserialize and
 * serialize all rely on the same element order: 0 is usdcny, 1 is usdhkd and 2 is usdtwd. Decoding
 * loops over the element indices until the end of the structure is reached. Encoding writes a
 * field only when it is non-null or when the encoder asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.exchange

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ExchangeRatesEntitySerializer : GeneratedSerializer<ExchangeRatesEntity> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.payment.ExchangeRatesEntity", this, 3).apply {
            addElement("usdcny", true)
            addElement("usdhkd", true)
            addElement("usdtwd", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Float.serializer().nullable,
        Float.serializer().nullable,
        Float.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): ExchangeRatesEntity {
        val composite = decoder.beginStructure(descriptor)
        var usdCny: Float? = null
        var usdHkd: Float? = null
        var usdTwd: Float? = null
        var isOpen = true
        while (isOpen) {
            // An index of -1 marks the end of the structure, and any index above 2 throws
            // UnknownFieldException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> isOpen = false
                0 -> {
                    // The current value is passed as the previous one, so if a key appears twice,
                    // the last occurrence wins.
                    usdCny = composite.decodeNullableSerializableElement(descriptor, 0, Float.serializer(), usdCny)
                }

                1 -> {
                    usdHkd = composite.decodeNullableSerializableElement(descriptor, 1, Float.serializer(), usdHkd)
                }

                2 -> {
                    usdTwd = (composite.decodeNullableSerializableElement(descriptor, 2, Float.serializer(), usdTwd))
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must follow the loop so the decoder can finish the object before the entity
        // is built.
        composite.endStructure(descriptor)
        return ExchangeRatesEntity(usdCny, usdHkd, usdTwd)
    }

    override fun serialize(encoder: Encoder, value: ExchangeRatesEntity) {
        val composite = encoder.beginStructure(descriptor)
        // With default settings, an entity where only usdCny is set (say 1.5) encodes as just that
        // key, because null fields are skipped.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.usdCny != null) {
            composite.encodeNullableSerializableElement(descriptor, 0, Float.serializer(), value.usdCny)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.usdHkd != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, Float.serializer(), value.usdHkd)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.usdTwd != null) {
            composite.encodeNullableSerializableElement(descriptor, 2, Float.serializer(), value.usdTwd)
        }
        composite.endStructure(descriptor)
    }
}
