package app.shelf.entity

import util.DateTimeUtils

object ReadProgressEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ReadProgressEntity> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        px.e1_2("com.pelnetec.talnenia.entity.shelf.ReadProgressEntity", this, 8).apply {
            k("resourceId", true)
            k("resourceTypeId", true)
            k("pagePath", true)
            k("firstWordOffset", true)
            k("progress", true)
            k("summary", true)
            k("lastUpdateTime", true)
            k("versionCode", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        px.r1_2.a,
        px.r1_2.a,
        px.r1_2.a,
        px.m0_2.a,
        px.m0_2.a,
        px.r1_2.a,
        px.r0_2.a,
        px.m0_2.a,
    )

    override fun deserialize(decoder: ox.c_2): ReadProgressEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.b(descriptor)
        // Bit n of mask means index n was read. For example, lastUpdateTime at index 6 sets 0x40.
        var mask = 0
        var resourceId = ""
        var resourceTypeId = ""
        var pagePath = ""
        var firstWordOffset = 0
        // progress defaults to -1 rather than 0. The encoder skips only -1, so a progress of 0 is
        // always written.
        var progress = -1
        var summary = ""
        // This 0 is never returned: a missing lastUpdateTime is replaced by the clock reading
        // taken at decode time.
        var lastUpdateTime = 0L
        var versionCode = 1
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
                    pagePath = compositeDecoder.p(descriptor, 2)
                    mask = mask or 0x4
                }

                3 -> {
                    firstWordOffset = compositeDecoder.k(descriptor, 3)
                    mask = mask or 0x8
                }

                4 -> {
                    progress = compositeDecoder.k(descriptor, 4)
                    mask = mask or 0x10
                }

                5 -> {
                    summary = compositeDecoder.p(descriptor, 5)
                    mask = mask or 0x20
                }

                6 -> {
                    lastUpdateTime = compositeDecoder.h(descriptor, 6)
                    mask = mask or 0x40
                }

                7 -> {
                    versionCode = compositeDecoder.k(descriptor, 7)
                    mask = mask or 0x80
                }

                else -> throw lx.m(index)
            }
        }
        compositeDecoder.d(descriptor)
        // Decoding the same input twice without lastUpdateTime can give two different timestamps,
        // since each call reads the clock.
        return ReadProgressEntity(
            if (mask and 0x1 == 0) "" else resourceId,
            if (mask and 0x2 == 0) "" else resourceTypeId,
            if (mask and 0x4 == 0) "" else pagePath,
            if (mask and 0x8 == 0) 0 else firstWordOffset,
            if (mask and 0x10 == 0) -1 else progress,
            if (mask and 0x20 == 0) "" else summary,
            if (mask and 0x40 == 0) {
                // DateTimeUtils is loaded before the current time is taken
                DateTimeUtils.timeZone
                System.currentTimeMillis()
            } else lastUpdateTime,
            if (mask and 0x80 == 0) 1 else versionCode,
        )
    }

    override fun serialize(
        encoder: ox.d_2,
        value: ReadProgressEntity,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.b(descriptor)
        if (compositeEncoder.u(descriptor) || value.resourceId != "") {
            compositeEncoder.w(descriptor, 0, value.resourceId)
        }
        if (compositeEncoder.u(descriptor) || value.resourceTypeId != "") {
            compositeEncoder.w(descriptor, 1, value.resourceTypeId)
        }
        if (compositeEncoder.u(descriptor) || value.pagePath != "") {
            compositeEncoder.w(descriptor, 2, value.pagePath)
        }
        if (compositeEncoder.u(descriptor) || value.firstWordOffset != 0) {
            compositeEncoder.z(3, value.firstWordOffset, descriptor)
        }
        if (compositeEncoder.u(descriptor) || value.progress != -1) {
            compositeEncoder.z(4, value.progress, descriptor)
        }
        if (compositeEncoder.u(descriptor) || value.summary != "") {
            compositeEncoder.w(descriptor, 5, value.summary)
        }
        // lastUpdateTime is compared against the clock at encode time. It is skipped only if it
        // equals that exact millisecond, so in practice it is nearly always written.
        if (compositeEncoder.u(descriptor) ||
            value.lastUpdateTime != run {
                // DateTimeUtils is loaded before the current time is taken
                DateTimeUtils.timeZone
                System.currentTimeMillis()
            }
        ) {
            compositeEncoder.g(descriptor, 6, value.lastUpdateTime)
        }
        if (compositeEncoder.u(descriptor) || value.versionCode != 1) {
            compositeEncoder.z(7, value.versionCode, descriptor)
        }
        compositeEncoder.d(descriptor)
    }
}
