/*
 * Converts ErrorDetail to and from a structure with an integer errno and nullable msg and url
 * strings. Encoding leaves a field out only when it equals the value decoding falls back to: errno
 * 0, msg an empty string, url null. This keeps round trips stable. The descriptor's element order
 * fixes the indices that both methods use.
 */
package api.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object ErrorDetailSerializer : GeneratedSerializer<ErrorDetail> {
    /**
     * All three elements are optional, and msg and url also accept explicit nulls.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pelnetec.talnenia.entity.base.ErrorDetail") {
        element("errno", Int.serializer().descriptor, isOptional = true)
        element("msg", String.serializer().nullable.descriptor, isOptional = true)
        element("url", String.serializer().nullable.descriptor, isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Int.serializer(), String.serializer().nullable, String.serializer().nullable)

    override fun serialize(encoder: Encoder, value: ErrorDetail) {
        val url = value.url
        val msg = value.msg
        val errno = value.errno
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        // Each field is written only if the format demands defaults or the value differs from its
        // decode default. A null msg is not "", so it is written as an explicit null, while a null
        // url is left out.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || errno != 0) composite.encodeIntElement(descriptor,0,errno)
        if (composite.shouldEncodeElementDefault(descriptor, 1) || msg!="") composite.encodeNullableSerializableElement(descriptor,1,String.serializer(),msg)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || url!=null) composite.encodeNullableSerializableElement(descriptor,2, String.serializer(),url)
        composite.endStructure(descriptor)
    }

    /**
     * Starts from the same defaults that serialize omits. A missing msg therefore decodes as "",
     * while an explicit null msg stays null. Unknown indices throw UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): ErrorDetail = decoder.decodeStructure(descriptor) {
        var errno = 0
        var msg:String? = ""
        var url:String? = null
        while (true){
            when(val index = decodeElementIndex(descriptor)){
                0 -> errno = decodeIntElement(descriptor,0)
                // The current value is handed in as the previous value, so a field appearing twice
                // simply takes the later one.
                1 -> msg = decodeNullableSerializableElement(descriptor,1, String.serializer(),msg)
                2 ->url = decodeNullableSerializableElement(descriptor,2, String.serializer(),url)
                CompositeDecoder.DECODE_DONE -> break
                else -> throw UnknownFieldException(index)
            }
        }
        ErrorDetail(errno,msg,url)


    }


}
