/*
 * Converts SyncUploadResponse to and from a six-element structure. It holds four strings (dataId,
 * dataType, remoteId and conflictRemoteId), a long syncKey and a nullable Int code, all optional.
 * Decoding reads elements in whatever order the format gives them and sets one mask bit per index.
 * After the structure is closed, it builds a default SyncUploadResponse and assigns either the
 * decoded value or the default for each property. The defaults are "" for the strings, 0 for
 * syncKey and null for code. Encoding mirrors this: an element equal to its default is left out
 * unless the format asks for defaults.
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

object SyncUploadResponseSerializer : GeneratedSerializer<SyncUploadResponse> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.SyncUploadResponse", this, 6).apply {
      addElement("dataId", isOptional = true)
      addElement("dataType", isOptional = true)
      addElement("remoteId", isOptional = true)
      addElement("conflictRemoteId", isOptional = true)
      addElement("syncKey", isOptional = true)
      addElement("code", isOptional = true)
    }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    String.serializer(),
    String.serializer(),
    String.serializer(),
    String.serializer(),
    Long.serializer(),
    Int.serializer().nullable,
  )

  override fun deserialize(decoder: Decoder): SyncUploadResponse {
    val dec = decoder.beginStructure(descriptor)
    // Bits map to indices in order: 0x1 dataId, 0x2 dataType, 0x4 remoteId, 0x8 conflictRemoteId,
    // 0x10 syncKey and 0x20 code.
    var bitMask0 = 0
    var local0: String? = null
    var local1: String? = null
    var local2: String? = null
    var local3: String? = null
    var local4 = 0L
    var local5: Int? = null

    var readAll = true
    while (readAll) {
      when (val i = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          readAll = false
        }

        0 -> {
          local0 = dec.decodeStringElement(descriptor, 0)
          bitMask0 = bitMask0 or 0x1
        }

        1 -> {
          local1 = dec.decodeStringElement(descriptor, 1)
          bitMask0 = bitMask0 or 0x2
        }

        2 -> {
          local2 = dec.decodeStringElement(descriptor, 2)
          bitMask0 = bitMask0 or 0x4
        }

        3 -> {
          local3 = dec.decodeStringElement(descriptor, 3)
          bitMask0 = bitMask0 or 0x8
        }

        4 -> {
          local4 = dec.decodeLongElement(descriptor, 4)
          bitMask0 = bitMask0 or 0x10
        }

        5 -> {
          // code accepts an explicit null, unlike the four strings, which are read with
          // decodeStringElement.
          local5 = dec.decodeNullableSerializableElement(descriptor, 5,
              Int.serializer(), local5)
          bitMask0 = bitMask0 or 0x20
        }

        else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    return SyncUploadResponse().apply {
      if ((bitMask0 and 0x1) == 0) {
        dataId = ""
      } else {
        // The !! holds because the bit is set only after decodeStringElement has stored a non-null
        // string in local0; the same applies to the next three strings.
        dataId = local0!!
      }
      if ((bitMask0 and 0x2) == 0) {
        dataType = ""
      } else {
        dataType = local1!!
      }
      if ((bitMask0 and 0x4) == 0) {
        remoteId = ""
      } else {
        remoteId = local2!!
      }
      if ((bitMask0 and 0x8) == 0) {
        conflictRemoteId = ""
      } else {
        conflictRemoteId = local3!!
      }
      if ((bitMask0 and 0x10) == 0) {
        syncKey = 0L
      } else {
        syncKey = local4
      }
      // An absent code and an explicit null both leave code as null.
      if ((bitMask0 and 0x20) == 0) {
        code = null
      } else {
        code = local5
      }
    }
  }

  override fun serialize(encoder: Encoder, `value`: SyncUploadResponse) {
    val output = encoder.beginStructure(descriptor)
    val tmpCode = value.code
    val tmpSyncKey = value.syncKey
    val tmpConflictRemoteId = value.conflictRemoteId
    val tmpRemoteId = value.remoteId
    val tmpDataType = value.dataType
    val tmpDataId = value.dataId
    // For example, with dataId "a1", all other strings "", syncKey 0 and code null, only dataId is
    // written unless defaults are encoded.
    if (output.shouldEncodeElementDefault(descriptor, 0) || tmpDataId != "") {
      output.encodeStringElement(descriptor, 0, tmpDataId)
    }
    if (output.shouldEncodeElementDefault(descriptor, 1) || tmpDataType != "") {
      output.encodeStringElement(descriptor, 1, tmpDataType)
    }
    if (output.shouldEncodeElementDefault(descriptor, 2) || tmpRemoteId != "") {
      output.encodeStringElement(descriptor, 2, tmpRemoteId)
    }
    if (output.shouldEncodeElementDefault(descriptor, 3) || tmpConflictRemoteId != "") {
      output.encodeStringElement(descriptor, 3, tmpConflictRemoteId)
    }
    if (output.shouldEncodeElementDefault(descriptor, 4) || tmpSyncKey != 0L) {
      output.encodeLongElement(descriptor, 4, tmpSyncKey)
    }
    // null is the default for code, so it is written only when it is non-null or when defaults are
    // requested.
    if (output.shouldEncodeElementDefault(descriptor, 5) || tmpCode != null) {
      output.encodeNullableSerializableElement(descriptor, 5, Int.serializer(), tmpCode)
    }
    output.endStructure(descriptor)
  }
}
