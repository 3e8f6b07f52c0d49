@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import com.pelnetec.talnenia.entity.store.AlipayInfo
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

/**
 * Serializer of the Alipay pay info (AlipayInfo on the wire) for Contributor, whose name holds
 * payInfo: [AlipayInfo]'s own serializer does the work.
 */
object AlipayInfoSerializer : GeneratedSerializer<Contributor> {

    private val info = AlipayInfo.serializer() as GeneratedSerializer<AlipayInfo>

    override val descriptor: SerialDescriptor = info.descriptor

    override fun childSerializers(): Array<KSerializer<*>> = info.childSerializers()

    override fun serialize(encoder: Encoder, value: Contributor) = info.serialize(encoder, AlipayInfo(value.name))

    override fun deserialize(decoder: Decoder): Contributor =
        Contributor().also { it.name = info.deserialize(decoder).payInfo }
}
