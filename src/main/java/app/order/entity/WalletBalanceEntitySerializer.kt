/*
 * Reads and writes WalletBalanceEntity as a two-element structure, userId then walletBalance,
 * where both elements are required and neither has a default.
 */
package app.order.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object WalletBalanceEntitySerializer : GeneratedSerializer<WalletBalanceEntity> {
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer(),
            Float.serializer(),
        )
    }

    /**
     * Both elements are added as non-optional, and their order sets the indices 0 and 1 used by
     * deserialize and serialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.user.WalletBalanceEntity",
        this,
        2
    ).apply {
        addElement("userId", false)
        addElement("walletBalance", false)
    }

    /**
     * Collects elements in any order, setting bit 0 for userId and bit 1 for walletBalance; after
     * the loop, both of the low two bits must be set. For example, input with only userId gives
     * mask0 = 1, so 3 != 1 and throwMissingFieldException reports walletBalance as missing.
     */
    override fun deserialize(decoder: Decoder): WalletBalanceEntity {
        val composite = decoder.beginStructure(descriptor)
        var mask0 = 0
        var localUserId: String? = null
        var localWalletBalance = 0.0f
        var localFlag = true
        while (localFlag) {
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> localFlag = false
                0 -> {
                    localUserId = composite.decodeStringElement(descriptor, 0)
                    mask0 = mask0 or (1 shl 0)
                }

                1 -> {
                    localWalletBalance = composite.decodeFloatElement(descriptor, 1)
                    mask0 = mask0 or (1 shl 1)
                }

                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // Both elements are required
        if (3 != (mask0 and 3)) {
            throwMissingFieldException(mask0, 3, descriptor)
        }
        // Bit 0 is set only after decodeStringElement has assigned localUserId, so the !! cannot
        // fail once the mask check has passed.
        return WalletBalanceEntity(
            userId = localUserId!!,
            walletBalance = localWalletBalance,
        )
    }

    /**
     * Both elements are written unconditionally in index order.
     */
    override fun serialize(encoder: Encoder, value: WalletBalanceEntity) {
        val struct = encoder.beginStructure(descriptor)
        struct.encodeStringElement(descriptor, 0, value.userId)
        struct.encodeFloatElement(descriptor, 1, value.walletBalance)
        struct.endStructure(descriptor)
    }
}
