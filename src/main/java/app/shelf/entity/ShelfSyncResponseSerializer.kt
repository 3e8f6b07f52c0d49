/*
 * Reads and writes a ShelfSyncResponse as two optional, nullable list elements named archives and
 * items. Each element is handled by a serializer taken from the class's childSerializers.
 * deserialize collects the lists, then sets them on a ShelfSyncResponse built with its no-argument
 * constructor. serialize reads them back from the same properties. A missing element comes out as
 * null, not an empty list.
 */
package app.shelf.entity

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer

object ShelfSyncResponseSerializer : kotlinx.serialization.internal.GeneratedSerializer<ShelfSyncResponse> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        px.e1_2("com.pelnetec.talnenia.entity.shelf.ShelfSyncResponse", this, 2).apply {
            k("archives", true)
            k("items", true)
        }

    /**
     * Each lazy serializer is wrapped in nullable, so either list may be written or read as null.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        val serializers = ShelfSyncResponse.childSerializers
        return arrayOf(
            (serializers[0].value as KSerializer<Any>).nullable,
            (serializers[1].value as KSerializer<Any>).nullable,
        )
    }

    override fun deserialize(decoder: ox.c_2): ShelfSyncResponse {
        val descriptor = descriptor
        val compositeDecoder = decoder.b(descriptor)
        val deserializers = ShelfSyncResponse.childSerializers
        // Bit 0x1 stands for archives and 0x2 for items; input with only items gives a mask of
        // 0x2, so categories stays null.
        var mask = 0
        var archives: List<Any>? = null
        var items: List<Any>? = null
        var loop = true
        while (loop) {
            when (val index = compositeDecoder.D(descriptor)) {
                -1 -> loop = false
                0 -> {
                    archives = compositeDecoder.t(
                        descriptor,
                        0,
                        deserializers[0].value as kotlinx.serialization.DeserializationStrategy<*>,
                        archives
                    ) as List<Any>?
                    mask = mask or 0x1
                }

                1 -> {
                    items = compositeDecoder.t(
                        descriptor,
                        1,
                        deserializers[1].value as kotlinx.serialization.DeserializationStrategy<*>,
                        items
                    ) as List<Any>?
                    mask = mask or 0x2
                }

                else -> throw lx.m(index)
            }
        }
        compositeDecoder.d(descriptor)
        // The Java class keeps the archives list (element 0) in its categories field.
        return ShelfSyncResponse().apply {
            categories = if (mask and 0x1 == 0) null else archives
            this.items = if (mask and 0x2 == 0) null else items
        }
    }

    override fun serialize(
        encoder: ox.d_2,
        value: ShelfSyncResponse,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.b(descriptor)
        val serializers = ShelfSyncResponse.childSerializers
        // Element 0 is filled from categories, matching deserialize. A null list is skipped unless
        // the check passes, and it decodes back to null.
        if (compositeEncoder.u(descriptor) || value.categories != null) {
            compositeEncoder.B(
                descriptor,
                0,
                serializers[0].value as kotlinx.serialization.KSerializer<Any?>,
                value.categories
            )
        }
        // items follows the same rule at index 1: it is written when it is non-null or when the
        // check passes.
        if (compositeEncoder.u(descriptor) || value.items != null) {
            compositeEncoder.B(
                descriptor,
                1,
                serializers[1].value as kotlinx.serialization.KSerializer<Any?>,
                value.items
            )
        }
        compositeEncoder.d(descriptor)
    }
}
