/*
 * Reads and writes HomeTab values as a four-element structure named after a wallet transaction:
 * transactionId, transactionType, amount and lastUpdateTime, all required. Element 1 is handled by
 * the serializer taken from HomeTab.childSerializers at index 1 and cast to
 * KSerializer<TransactionType>, so that entry and the descriptor order must stay aligned. Decoding
 * collects elements into locals, tracks them with a bitmask and passes that mask to the HomeTab
 * constructor. Encoding writes all four elements in order.
 */
package app.order.entity

import app.constants.TransactionType
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object WalletTransactionEntitySerializer : GeneratedSerializer<HomeTab> {
    /**
     * The array order must match the descriptor indices; index 1 reuses the same serializer entry
     * that deserialize and serialize cast.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val tmp0 = HomeTab.childSerializers[1].value
        return arrayOf(
            Long.serializer(),
            tmp0,
            Float.serializer(),
            Long.serializer(),
        )
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.user.WalletTransactionEntity",
        this,
        4
    ).apply {
        addElement("transactionId", false)
        addElement("transactionType", false)
        addElement("amount", false)
        addElement("lastUpdateTime", false)
    }

    override fun deserialize(decoder: Decoder): HomeTab {
        val composite = decoder.beginStructure(descriptor)
        @Suppress("UNCHECKED_CAST")
        val tmp0 = HomeTab.childSerializers[1].value as KSerializer<TransactionType>
        // Bits 0 to 3 mark transactionId, transactionType, amount and lastUpdateTime. Input
        // lacking transactionType gives mask0 = 1 or 4 or 8 = 13, and localTransactionType is
        // handed over still null with bit 1 clear.
        var mask0 = 0
        var localTransactionId: Long = 0
        var localTransactionType: TransactionType? = null
        var localAmount = 0.0f
        var localLastUpdateTime: Long = 0
        var localFlag = true
        while (localFlag) {
            // -1 ends the loop, and an index past 3 raises UnknownFieldException.
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> localFlag = false
                0 -> {
                    localTransactionId = composite.decodeLongElement(descriptor, 0)
                    mask0 = mask0 or (1 shl 0)
                }

                1 -> {
                    localTransactionType = composite.decodeSerializableElement(descriptor, 1, tmp0, localTransactionType)
                    mask0 = mask0 or (1 shl 1)
                }

                2 -> {
                    localAmount = composite.decodeFloatElement(descriptor, 2)
                    mask0 = mask0 or (1 shl 2)
                }

                3 -> {
                    localLastUpdateTime = composite.decodeLongElement(descriptor, 3)
                    mask0 = mask0 or (1 shl 3)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // The mask lets the constructor report elements that were never read
        return HomeTab(
            mask0,
            localTransactionId,
            localTransactionType,
            localAmount,
            localLastUpdateTime,
        )
    }

    /**
     * No element is skipped, since none is optional; values are written in descriptor order.
     */
    override fun serialize(encoder: Encoder, value: HomeTab) {
        val struct = encoder.beginStructure(descriptor)
        @Suppress("UNCHECKED_CAST")
        val tmp0 = HomeTab.childSerializers[1].value as KSerializer<TransactionType>
        struct.encodeLongElement(descriptor, 0, value.transactionId)
        struct.encodeSerializableElement(descriptor, 1, tmp0, value.transactionType)
        struct.encodeFloatElement(descriptor, 2, value.amount)
        struct.encodeLongElement(descriptor, 3, value.lastUpdateTime)
        struct.endStructure(descriptor)
    }
}
