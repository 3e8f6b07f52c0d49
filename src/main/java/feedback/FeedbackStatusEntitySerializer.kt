/*
 * Converts FeedbackStatusEntity to and from kotlinx.serialization formats as a one-element
 * structure holding the Int feedbackStatus. deserialize reads whatever elements the decoder
 * reports and fills a fresh entity. serialize writes the element only when it differs from 0 or
 * the format asks for defaults. Both methods wrap their work in beginStructure and endStructure on
 * the same descriptor.
 */
@file:OptIn(InternalSerializationApi::class)

package feedback

import com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object FeedbackStatusEntitySerializer : GeneratedSerializer<FeedbackStatusEntity> {
    private val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.FeedbackStatusEntity", this, 1
    ).also {
        // The true flag marks the element optional, so input without it decodes without error and
        // takes the value 0.
        it.addElement("feedbackStatus",true)
    }

    override val descriptor: SerialDescriptor = pluginGeneratedSerialDescriptor

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
    )
    override fun deserialize(decoder: Decoder): FeedbackStatusEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var feedbackStatus: Int? = null
        // Bit i is set once element i has been read; unread elements get their defaults.
        var bitMask0 = 0
        do {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    feedbackStatus = compositeDecoder.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x00000001
                }
                else -> throw UnknownFieldException(index)
            }
        } while (true)
        compositeDecoder.endStructure(descriptor)
        val result = FeedbackStatusEntity()
        // Example: for input {} the loop ends at once with bitMask0 = 0, so feedbackStatus becomes
        // 0 rather than the null still held in the local.
        if ((bitMask0 and 0x00000001) == 0) {
            result.feedbackStatus = 0;
        } else result.feedbackStatus = feedbackStatus as Int;
        return result
    }

    override fun serialize(encoder: Encoder, value: FeedbackStatusEntity) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // With formats that skip defaults, a status of 0 is left out; reading it back reaches the
        // missing-element branch, which also yields 0, so the value survives a round trip.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.feedbackStatus != 0)
            compositeEncoder.encodeIntElement(descriptor, 0, value.feedbackStatus)
        compositeEncoder.endStructure(descriptor)
    }
}
