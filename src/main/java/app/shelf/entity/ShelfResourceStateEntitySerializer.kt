/*
 * Maps a ShelfResourceStateEntity to and from a ten-element structure in which every element is
 * optional. deserialize loops over element indices, stores each value and sets a mask bit, then
 * builds the entity with a default for any element the input lacked. serialize writes an element
 * only when the check on compositeEncoder passes or the value differs from that same default.
 * Element 8, trialToc, is the only one whose serializer comes from the entity's lazySerializers,
 * and element 4, canDownload, is the only nullable one.
 */
package app.shelf.entity

import kotlinx.serialization.builtins.nullable

object ShelfResourceStateEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ShelfResourceStateEntity> {
    /**
     * Names are added in index order from 0 to 9, and that order must match childSerializers and
     * the index numbers used in both methods.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        px.e1_2("com.pelnetec.talnenia.entity.shelf.ShelfResourceStateEntity", this, 10).apply {
            k("resourceId", true)
            k("ownershipType", true)
            k("trialPercent", true)
            k("trialAvailable", true)
            k("canDownload", true)
            k("trialUnavailableReason", true)
            k("allowTts", true)
            k("allowTranslation", true)
            k("trialToc", true)
            k("status", true)
        }

    /**
     * Entry 4 is wrapped in nullable to match the Boolean? canDownload, and entry 8 reads the
     * value of the lazy trialToc serializer, which creates it on first access.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        px.r1_2.a,
        px.r1_2.a,
        px.m0_2.a,
        px.g_2.a,
        px.g_2.a.nullable,
        px.r1_2.a,
        px.m0_2.a,
        px.m0_2.a,
        ShelfResourceStateEntity.lazySerializers[8].value,
        px.m0_2.a,
    )

    override fun deserialize(decoder: ox.c_2): ShelfResourceStateEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.b(descriptor)
        val lazySerializers = ShelfResourceStateEntity.lazySerializers
        // Bit i (1 shl i) marks element i as read, so the ten bits reach 0x200. Input carrying
        // only resourceId and status gives 0x201, so allowTts and allowTranslation come out as 1,
        // trialToc as a new empty list and canDownload as null.
        var mask = 0
        var resourceId = ""
        var ownershipType = ""
        var trialPercent = 0
        var trialAvailable = false
        var canDownload: Boolean? = null
        var trialUnavailableReason = ""
        // allowTts and allowTranslation default to 1, not 0, both here and in the comparisons in
        // serialize.
        var allowTts = 1
        var allowTranslation = 1
        var trialToc: ArrayList<Any>? = null
        var status = 0
        var loop = true
        while (loop) {
            when (val index = compositeDecoder.D(descriptor)) {
                -1 -> loop = false
                0 -> {
                    resourceId = compositeDecoder.p(descriptor, 0)
                    mask = mask or 0x1
                }

                1 -> {
                    ownershipType = compositeDecoder.p(descriptor, 1)
                    mask = mask or 0x2
                }

                2 -> {
                    trialPercent = compositeDecoder.k(descriptor, 2)
                    mask = mask or 0x4
                }

                3 -> {
                    trialAvailable = compositeDecoder.v(descriptor, 3)
                    mask = mask or 0x8
                }

                4 -> {
                    canDownload = compositeDecoder.t(
                        descriptor,
                        4,
                        px.g_2.a,
                        canDownload
                    )
                    // canDownload is declared Boolean?, so a null read here still sets bit 0x10
                    // and the entity keeps null.
                    mask = mask or 0x10
                }

                5 -> {
                    trialUnavailableReason = compositeDecoder.p(descriptor, 5)
                    mask = mask or 0x20
                }

                6 -> {
                    allowTts = compositeDecoder.k(descriptor, 6)
                    mask = mask or 0x40
                }

                7 -> {
                    allowTranslation = compositeDecoder.k(descriptor, 7)
                    mask = mask or 0x80
                }

                8 -> {
                    // trialToc uses the entity's lazySerializers[8], the same entry that
                    // childSerializers exposes, and the result is cast to ArrayList<Any>?.
                    trialToc = compositeDecoder.u(
                        descriptor,
                        8,
                        lazySerializers[8].value as kotlinx.serialization.DeserializationStrategy<*>,
                        trialToc
                    ) as ArrayList<Any>?
                    mask = mask or 0x100
                }

                9 -> {
                    status = compositeDecoder.k(descriptor, 9)
                    mask = mask or 0x200
                }

                else -> throw lx.m(index)
            }
        }
        compositeDecoder.d(descriptor)
        // When bit 0x100 is set, trialToc must be non-null or the !! throws NullPointerException;
        // without that bit, a new empty ArrayList is used.
        return ShelfResourceStateEntity(
            if (mask and 0x1 == 0) "" else resourceId,
            if (mask and 0x2 == 0) "" else ownershipType,
            if (mask and 0x4 == 0) 0 else trialPercent,
            if (mask and 0x8 == 0) false else trialAvailable,
            if (mask and 0x10 == 0) null else canDownload,
            if (mask and 0x20 == 0) "" else trialUnavailableReason,
            if (mask and 0x40 == 0) 1 else allowTts,
            if (mask and 0x80 == 0) 1 else allowTranslation,
            if (mask and 0x100 == 0) arrayListOf() else trialToc!!,
            if (mask and 0x200 == 0) 0 else status,
        )
    }

    override fun serialize(
        encoder: ox.d_2,
        value: ShelfResourceStateEntity,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.b(descriptor)
        val lazySerializers = ShelfResourceStateEntity.lazySerializers
        // Each element is written when the check on compositeEncoder passes or when the value
        // differs from its decode default: empty string, 0, false, null, 1 for allowTts and
        // allowTranslation, and 0 for status. An element left out therefore decodes back to the
        // same value.
        if (compositeEncoder.u(descriptor) || value.resourceId != "") {
            compositeEncoder.w(descriptor, 0, value.resourceId)
        }
        if (compositeEncoder.u(descriptor) || value.ownershipType != "") {
            compositeEncoder.w(descriptor, 1, value.ownershipType)
        }
        if (compositeEncoder.u(descriptor) || value.trialPercent != 0) {
            compositeEncoder.z(2, value.trialPercent, descriptor)
        }
        // trialAvailable defaults to false, so only true is written unless the check passes.
        if (compositeEncoder.u(descriptor) || value.trialAvailable) {
            compositeEncoder.m(descriptor, 3, value.trialAvailable)
        }
        if (compositeEncoder.u(descriptor) || value.canDownload != null) {
            compositeEncoder.B(
                descriptor,
                4,
                px.g_2.a,
                value.canDownload
            )
        }
        if (compositeEncoder.u(descriptor) || value.trialUnavailableReason != "") {
            compositeEncoder.w(descriptor, 5, value.trialUnavailableReason)
        }
        if (compositeEncoder.u(descriptor) || value.allowTts != 1) {
            compositeEncoder.z(6, value.allowTts, descriptor)
        }
        if (compositeEncoder.u(descriptor) || value.allowTranslation != 1) {
            compositeEncoder.z(7, value.allowTranslation, descriptor)
        }
        if (compositeEncoder.u(descriptor) || !com.google.android.gms.internal.play_billing.g0_2.C(value.trialToc)) {
            compositeEncoder.e(
                descriptor,
                8,
                lazySerializers[8].value as kotlinx.serialization.KSerializer<Any?>,
                value.trialToc
            )
        }
        if (compositeEncoder.u(descriptor) || value.status != 0) {
            compositeEncoder.z(9, value.status, descriptor)
        }
        compositeEncoder.d(descriptor)
    }
}
