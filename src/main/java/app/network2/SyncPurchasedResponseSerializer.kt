/*
 * Converts a ResourceWrapper to and from a structure of five named elements described by a single
 * shared descriptor. deserialize reads elements in whatever order the decoder gives them and
 * records each one seen in a bitmask. It then fills every missing element with a default.
 * serialize leaves out any value equal to that same default unless the encoder asks for defaults,
 * so a value left out on write reads back unchanged.
 */
package app.network2

import app.serial.Decoder
import app.serial.Encoder
import app.serialization.Codec
import app.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import app.serialization.internal.GeneratedSerializer
import app.serialization.internal.LongSerializer
import app.serialization.internal.PluginGeneratedSerialDescriptor
import app.serialization.internal.StringSerializer

object SyncPurchasedResponseSerializer : GeneratedSerializer<ResourceWrapper> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.network.SyncPurchasedResponse",
        this,
        5
    ).also {
        // The true flag marks each element optional, which matches deserialize giving every absent
        // element a default instead of failing.
        it.addElement("resourceId", true)
        it.addElement("orderId", true)
        it.addElement("orderDate", true)
        it.addElement("purchasedSyncKey", true)
        it.addElement("resourceDetail", true)
    }

    /**
     * The order must match the element indexes above: 0 is a string, 1 to 3 are longs and 4 is a
     * ResourceDetail.
     */
    override fun childSerializers(): Array<Codec<*>> = arrayOf(
        StringSerializer,
        LongSerializer,
        LongSerializer,
        LongSerializer,
        ResourceDetailSerializer
    )

    override fun deserialize(decoder: Decoder): ResourceWrapper {
        val d = descriptor
        val input = decoder.beginStructure(d)
        var resourceId: String? = null
        // Bit i is set once element i has been read. For example, input holding only orderId and
        // resourceDetail leaves mask at 0x2 or 0x10, which is 0x12.
        var mask = 0
        var resourceDetail: ResourceDetail? = null
        var orderId: Long = 0
        var orderDate: Long = 0
        var purchasedSyncKey: Long = 0
        var flag = true
        while (flag) {
            // Index -1 ends the loop; any index above 4 throws UnknownFieldException. A repeated
            // key simply overwrites the earlier value.
            when (val index = input.decodeElementIndex(d)) {
                -1 -> flag = false
                0 -> {
                    resourceId = input.decodeStringElement(d, 0)
                    mask = mask or 0x1
                }

                1 -> {
                    orderId = input.decodeLongElement(d, 1)
                    mask = mask or 0x2
                }

                2 -> {
                    orderDate = input.decodeLongElement(d, 2)
                    mask = mask or 0x4
                }

                3 -> {
                    purchasedSyncKey = input.decodeLongElement(d, 3)
                    mask = mask or 0x8
                }

                4 -> {
                    // Any ResourceDetail decoded earlier is passed as previousValue, so a repeated
                    // key reaches the deserializer along with the old object.
                    resourceDetail = input.decodeSerializableElement(
                        descriptor = d,
                        index = 4,
                        deserializer = ResourceDetailSerializer,
                        previousValue = resourceDetail
                    )
                    mask = mask or 0x10
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure must follow the loop, after the last element index, and before the object
        // is built.
        input.endStructure(d)
        val syncPurchasedResponse = ResourceWrapper()
        // The !! in the else branch holds because bit 0 is set only right after resourceId is
        // assigned; a missing key gives an empty string.
        if (mask and 0x1 == 0) {
            syncPurchasedResponse.resourceId = ""
        } else {
            syncPurchasedResponse.resourceId = resourceId!!
        }
        if (mask and 0x2 == 0) {
            syncPurchasedResponse.orderId = 0
        } else {
            syncPurchasedResponse.orderId = orderId
        }
        if (mask and 0x4 == 0) {
            syncPurchasedResponse.orderDate = 0
        } else {
            syncPurchasedResponse.orderDate = orderDate
        }
        if (mask and 0x8 == 0) {
            syncPurchasedResponse.purchasedSyncKey = 0
        } else {
            syncPurchasedResponse.purchasedSyncKey = purchasedSyncKey
        }
        // A missing resourceDetail becomes a newly built ResourceDetail(), the same value
        // serialize compares against.
        syncPurchasedResponse.resourceDetail =
            if (mask and 0x10 == 0) ResourceDetail() else resourceDetail!!
        return syncPurchasedResponse
    }

    override fun serialize(encoder: Encoder, value: ResourceWrapper) {
        val syncPurchasedResponse = value
        val resourceDetail = syncPurchasedResponse.resourceDetail
        val purchasedSyncKey = syncPurchasedResponse.purchasedSyncKey
        val orderDate = syncPurchasedResponse.orderDate
        val orderId = syncPurchasedResponse.orderId
        val resourceId = syncPurchasedResponse.resourceId
        val d = descriptor
        val output = encoder.beginStructure(d)
        // Each field is written only when it differs from its default ("", 0, or a new
        // ResourceDetail()) or when shouldEncodeElementDefault returns true. For example, orderId
        // 0 is normally left out and decodes back to 0.
        if (output.shouldEncodeElementDefault(d) || resourceId != "") {
            output.encodeStringElement(
                descriptor = d,
                index = 0,
                value = resourceId
            )
        }
        if (output.shouldEncodeElementDefault(d) || orderId != 0L) {
            output.encodeLongElement(
                descriptor = d,
                index = 1,
                value = orderId
            )
        }
        if (output.shouldEncodeElementDefault(d) || orderDate != 0L) {
            output.encodeLongElement(
                descriptor = d,
                index = 2,
                value = orderDate
            )
        }
        if (output.shouldEncodeElementDefault(d) || purchasedSyncKey != 0L) {
            output.encodeLongElement(
                descriptor = d,
                index = 3,
                value = purchasedSyncKey
            )
        }
        // The comparison uses equals against a fresh ResourceDetail(), so an object equal to that
        // default is skipped just like a zero long.
        if (output.shouldEncodeElementDefault(d) || resourceDetail != ResourceDetail()) {
            output.encodeSerializableElement(
                descriptor = d,
                index = 4,
                serializer = ResourceDetailSerializer,
                value = resourceDetail
            )
        }
        // endStructure closes what beginStructure opened and runs after all five optional writes.
        output.endStructure(d)
    }
}
