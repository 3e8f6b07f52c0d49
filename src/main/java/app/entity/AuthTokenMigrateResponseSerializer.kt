// The serializer reaches the serialization library's published internal classes directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.entity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Maps AuthTokenMigrateResponse to two optional elements: a nested token-info object handled by
 * AuthTokenInfoEntitySerializer and a nullable migration-result string.
 */
public object AuthTokenMigrateResponseSerializer : GeneratedSerializer<AuthTokenMigrateResponse> {

    /**
     * Both elements are optional. Their indices, 0 and 1, must match childSerializers and both the
     * decode and encode branches.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AuthTokenMigrateResponse", this, 2).apply {
        addElement("tokenInfo", true)
        addElement("migrateResult", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        AuthTokenInfoEntitySerializer.nullable,
        StringSerializer.nullable)

    /**
     * Loops over element indices until DECODE_DONE. The seen bitmask records which keys arrived,
     * and any other index throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): AuthTokenMigrateResponse = decoder.decodeStructure(descriptor) {
        var seen = 0
        var tokenInfo: AuthTokenInfoEntity? = null
        var migrateResult: String? = null

        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    tokenInfo = decodeNullableSerializableElement(descriptor, 0, AuthTokenInfoEntitySerializer, tokenInfo)
                    seen = seen or 0x1
                }
                1 -> {
                    migrateResult = decodeNullableSerializableElement(descriptor, 1, StringSerializer, migrateResult)
                    seen = seen or 0x2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // An absent tokenInfo stays null. An absent migrateResult becomes "", while an explicit
        // null is kept as null.
        AuthTokenMigrateResponse(
            tokenInfo = tokenInfo,
            migrateResult = if ((seen and 0x2) == 0) "" else migrateResult)

    }

    /**
     * Each element is skipped when it equals its default (null for tokenInfo, "" for
     * migrateResult) unless the format encodes defaults.
     */
    override fun serialize(encoder: Encoder, value: AuthTokenMigrateResponse): Unit = encoder.encodeStructure(descriptor) {
        if (shouldEncodeElementDefault(descriptor, 0) || value.tokenInfo != null) {
            encodeNullableSerializableElement(descriptor, 0, AuthTokenInfoEntitySerializer, value.tokenInfo)
        }
        // A null migrateResult is not the "" default, so it is written out as null.
        if (shouldEncodeElementDefault(descriptor, 1) || value.migrateResult != "") {
            encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.migrateResult)
        }
    }
}
