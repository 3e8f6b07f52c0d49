package app.shelf.entity

object ReportProgressEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ReportProgressEntity> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        px.e1_2("com.pelnetec.talnenia.entity.shelf.ReportProgressEntity", this, 3).apply {
            k("resourceId", true)
            k("resourceTypeId", true)
            k("syncData", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        px.r1_2.a,
        px.r1_2.a,
        px.r1_2.a,
    )

    override fun deserialize(decoder: ox.c_2): ReportProgressEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.b(descriptor)
        // Bits 0x1, 0x2 and 0x4 mark indices 0, 1 and 2 as read.
        var mask = 0
        var resourceId = ""
        var resourceTypeId = ""
        var syncData = ""
        var loop = true
        while (loop) {
            when (val index = compositeDecoder.D(descriptor)) {
                -1 -> loop = false
                0 -> {
                    resourceId = compositeDecoder.p(descriptor, 0)
                    mask = mask or 0x1
                }

                1 -> {
                    resourceTypeId = compositeDecoder.p(descriptor, 1)
                    mask = mask or 0x2
                }

                2 -> {
                    syncData = compositeDecoder.p(descriptor, 2)
                    mask = mask or 0x4
                }

                else -> throw lx.m(index)
            }
        }
        compositeDecoder.d(descriptor)
        return ReportProgressEntity(
            if (mask and 0x1 == 0) "" else resourceId,
            if (mask and 0x2 == 0) "" else resourceTypeId,
            if (mask and 0x4 == 0) "" else syncData,
        )
    }

    override fun serialize(
        encoder: ox.d_2,
        value: ReportProgressEntity,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.b(descriptor)
        // Empty strings are left out, which matches the empty-string defaults in deserialize. Any
        // value therefore decodes back unchanged, whether it was written or skipped.
        if (compositeEncoder.u(descriptor) || value.resourceId != "") {
            compositeEncoder.w(descriptor, 0, value.resourceId)
        }
        if (compositeEncoder.u(descriptor) || value.resourceTypeId != "") {
            compositeEncoder.w(descriptor, 1, value.resourceTypeId)
        }
        if (compositeEncoder.u(descriptor) || value.syncData != "") {
            compositeEncoder.w(descriptor, 2, value.syncData)
        }
        compositeEncoder.d(descriptor)
    }
}
