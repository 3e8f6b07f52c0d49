/*
 * Converts a QrLoginAccount to and from three required string keys: sourceAppId, userId and
 * sourceDeviceSessionId. serialize always writes all three. deserialize builds the account only
 * once each key has been seen.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object QrLoginAccountSerializer : GeneratedSerializer<QrLoginAccount> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.QrLoginAccount", this, 3).apply {
            // All three keys are required: an absent key leaves its mask bit clear and fails the
            // decode with a MissingFieldException.
            addElement("sourceAppId", isOptional = false)
            addElement("userId", isOptional = false)
            addElement("sourceDeviceSessionId", isOptional = false)
        }

    /**
     * No element is optional, so nothing is skipped as a default. The indices 0–2 used here must
     * follow the descriptor order.
     */
    override fun serialize(encoder: Encoder, value: QrLoginAccount) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.sourceAppId)
        output.encodeStringElement(descriptor, 1, value.userId)
        output.encodeStringElement(descriptor, 2, value.sourceDeviceSessionId)
        output.endStructure(descriptor)
    }

    /**
     * Plain, non-nullable string serializers, one per element in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf<KSerializer<*>>(String.serializer(), String.serializer(), String.serializer())

    /**
     * Each key read sets one mask0 bit (1, 2 or 4), so 7 means all three arrived. For example,
     * input with only userId gives mask0 = 2, and the check below throws, naming the two absent
     * keys.
     */
    override fun deserialize(decoder: Decoder): QrLoginAccount {
        var mask0 = 0
        var sourceAppId: String? = null
        var userId: String? = null
        var sourceDeviceSessionId: String? = null
        var done = true
        val input = decoder.beginStructure(descriptor)

        while (done) {
            val index = input.decodeElementIndex(descriptor)

            // Any index other than DECODE_DONE or 0–2 throws UnknownFieldException. A repeated key
            // is read again, and the later string replaces the earlier one.
            when (index) {
                CompositeDecoder.DECODE_DONE -> done = false
                0 -> {
                    sourceAppId = input.decodeStringElement(descriptor, 0)
                    mask0 = mask0 or 1
                }

                1 -> {
                    userId = input.decodeStringElement(descriptor, 1)
                    mask0 = mask0 or 2
                }

                2 -> {
                    sourceDeviceSessionId = input.decodeStringElement(descriptor, 2)
                    mask0 = mask0 or 4
                }

                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // All three are required, as the plugin-generated constructor checks.
        if ((mask0 and 0x7) != 0x7) throwMissingFieldException(mask0, 0x7, descriptor)
        // Getting here means mask0 held all three bits, so none of the !! can meet null.
        return QrLoginAccount(sourceAppId!!, userId!!, sourceDeviceSessionId!!)
    }
}
