/*
 * Converts APKDownloadUrlEntity to and from a two-element structure: a nullable download URL
 * string and a long expiry, both optional. Decoding reads elements in whatever order the format
 * gives them and records each one seen in a bit mask. After the structure is closed, it fills a
 * new entity and uses an empty string or zero for any element that was not seen. Encoding leaves
 * out an element that equals that default, unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import com.pelnetec.talnenia.entity.APKDownloadUrlEntity

object APKDownloadUrlEntitySerializer : GeneratedSerializer<APKDownloadUrlEntity> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.APKDownloadUrlEntity", this, 2).apply {
      addElement("downloadUrl", isOptional = true)
      addElement("expiredin", isOptional = true)
    }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      String.serializer().nullable,
      Long.serializer(),
  )

  override fun deserialize(decoder: Decoder): APKDownloadUrlEntity {
    val dec = decoder.beginStructure(descriptor)
    // Bit 0x1 marks downloadUrl as read and 0x2 marks expiredin; a clear bit selects the default
    // below.
    var bitMask0 = 0
    var local0: String? = null
    var local1 = 0L

    var readAll = true
    while (readAll) {
      when (val i = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          readAll = false
        }

        0 -> {
          local0 = dec.decodeNullableSerializableElement(descriptor, 0,
              String.serializer(), local0)
          bitMask0 = bitMask0 or 0x1
        }

        1 -> {
          local1 = dec.decodeLongElement(descriptor, 1)
          bitMask0 = bitMask0 or 0x2
        }

        else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return APKDownloadUrlEntity().apply {
      // An absent downloadUrl becomes "", but an explicit null in the input stays null: bitMask0
      // 0x1 with local0 null sets null.
      if ((bitMask0 and 0x1) == 0) {
        downloadUrl = ""
      } else {
        downloadUrl = local0
      }
      if ((bitMask0 and 0x2) == 0) {
        expiredIn = 0L
      } else {
        expiredIn = local1
      }
    }
  }

  override fun serialize(encoder: Encoder, `value`: APKDownloadUrlEntity) {
    val output = encoder.beginStructure(descriptor)
    val tmpExpiredIn = value.expiredIn
    val tmpDownloadUrl = value.downloadUrl
    // A null URL is not equal to "", so it is written out as an explicit null.
    if (output.shouldEncodeElementDefault(descriptor, 0) || tmpDownloadUrl != "") {
      output.encodeNullableSerializableElement(descriptor, 0,
          String.serializer(), tmpDownloadUrl)
    }
    // An expiry of 0 is skipped by default, so decoding it back gives 0 through the default path.
    if (output.shouldEncodeElementDefault(descriptor, 1) || tmpExpiredIn != 0L) {
      output.encodeLongElement(descriptor, 1, tmpExpiredIn)
    }
    output.endStructure(descriptor)
  }
}
