/*
 * Converts a ShelfSearchResultEntity to and from a two-element structure: items at index 0,
 * through the companion's lazy serializer, and total at index 1. Both elements are optional.
 * deserialize fills missing ones with an empty list and 0L, and serialize skips values equal to
 * those defaults unless the encoder's check passes.
 */
package app.shelf.entity

object ShelfSearchResultEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ShelfSearchResultEntity> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        px.e1_2("com.pelnetec.talnenia.entity.shelf.ShelfSearchResultEntity", this, 2).apply {
            k("items", true)
            k("total", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        ShelfSearchResultEntity.childSerializers[0]!!.value,
        px.r0_2.a,
    )

    override fun deserialize(decoder: ox.c_2): ShelfSearchResultEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.b(descriptor)
        val deserializers = ShelfSearchResultEntity.childSerializers
        // Bit 0x1 marks items as read and 0x2 marks total as read; input with only total gives a
        // mask of 0x2, so items becomes an empty list.
        var mask = 0
        var items: List<BookRecord>? = null
        var total = 0L
        var loop = true
        while (loop) {
            when (val index = compositeDecoder.D(descriptor)) {
                -1 -> loop = false
                0 -> {
                    items = compositeDecoder.u(
                        descriptor,
                        0,
                        deserializers[0]!!.value as kotlinx.serialization.DeserializationStrategy<*>,
                        items
                    ) as List<BookRecord>?
                    mask = mask or 0x1
                }

                1 -> {
                    total = compositeDecoder.h(descriptor, 1)
                    mask = mask or 0x2
                }

                else -> throw lx.m(index)
            }
        }
        compositeDecoder.d(descriptor)
        // If items was read but came back null, the !! throws NullPointerException.
        return ShelfSearchResultEntity(
            if (mask and 0x1 == 0) emptyList() else items!!,
            if (mask and 0x2 == 0) 0L else total,
        )
    }

    override fun serialize(
        encoder: ox.d_2,
        value: ShelfSearchResultEntity,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.b(descriptor)
        val serializers = ShelfSearchResultEntity.childSerializers
        // The comparison with emptyList() is structural, so any empty list, whatever its class, is
        // left out unless the check passes.
        if (compositeEncoder.u(descriptor) || value.items != emptyList<BookRecord>()) {
            compositeEncoder.e(descriptor, 0, serializers[0]!!.value as kotlinx.serialization.KSerializer<Any?>, value.items)
        }
        if (compositeEncoder.u(descriptor) || value.total != 0L) {
            compositeEncoder.g(descriptor, 1, value.total)
        }
        compositeEncoder.d(descriptor)
    }
}
