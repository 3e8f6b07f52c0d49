/*
 * Serializes AuthTokenInfoEntity as six optional elements: four nullable strings and two Long
 * expiry values. Decoding reads elements in whatever order the format yields them, tracking each
 * string's presence with one bit per index. It then maps absent strings to "" and keeps explicit
 * nulls. Encoding is the mirror image and skips a value equal to its default ("" or 0L) unless the
 * format asks for defaults. The element indices 0 to 5 must agree across descriptor,
 * childSerializers, deserialize and serialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * 凭据数据
 * @property accessToken 访问令牌
 * @property expiresIn 访问令牌有效期
 * @property refreshToken 刷新令牌
 * @property refreshExpiresIn 刷新令牌有效期
 * @property idToken id_token
 * @property tokenType 令牌类型
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object AuthTokenInfoEntitySerializer : GeneratedSerializer<AuthTokenInfoEntity> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AuthTokenInfoEntity", this, 6).apply {
            // All six elements are optional; absent ones take the defaults filled in at the end of
            // deserialize.
            addElement("accessToken", true)
            addElement("expiresIn", true)
            addElement("refreshToken", true)
            addElement("refreshExpiresIn", true)
            addElement("idToken", true)
            addElement("tokenType", true)
        }

    /**
     * Order must follow the descriptor: the string elements are nullable, so a JSON null decodes
     * to null instead of failing, while the Long elements are not.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer().nullable,
            Long.serializer(),
            String.serializer().nullable,
            Long.serializer(),
            String.serializer().nullable,
            String.serializer().nullable
        )

    override fun deserialize(decoder: Decoder): AuthTokenInfoEntity {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var accessToken: String? = null
        var expiresIn: Long = 0L
        var refreshToken: String? = null
        var refreshExpiresIn: Long = 0L
        var idToken: String? = null
        var tokenType: String? = null
        // Bit n is 1 shl n for element n, so accessToken is 1 and tokenType is 0x20; input with
        // only accessToken and expiresIn gives seen = 3.
        var seen = 0
        loop@ while (true) {
            when (val index = composite.decodeElementIndex(desc)) {
                -1 -> break@loop
                0 -> {
                    // The current local is passed as the previous value, so a repeated key is
                    // decoded with the earlier result available to the decoder.
                    accessToken = composite.decodeNullableSerializableElement(desc, 0, String.serializer(), accessToken)
                    seen = seen or 1
                }
                1 -> {
                    // Long elements need no presence check later because their locals already
                    // start at the 0L default.
                    expiresIn = composite.decodeLongElement(desc, 1)
                    seen = seen or 2
                }
                2 -> {
                    refreshToken = composite.decodeNullableSerializableElement(desc, 2, String.serializer(), refreshToken)
                    seen = seen or 4
                }
                3 -> {
                    refreshExpiresIn = composite.decodeLongElement(desc, 3)
                    seen = seen or 8
                }
                4 -> {
                    idToken = composite.decodeNullableSerializableElement(desc, 4, String.serializer(), idToken)
                    seen = seen or 0x10
                }
                5 -> {
                    tokenType = composite.decodeNullableSerializableElement(desc, 5, String.serializer(), tokenType)
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // A string sent explicitly as null stays null, while an absent one becomes "": {} yields
        // accessToken "", but {"accessToken":null} yields null.
        composite.endStructure(desc)
        // 未出现的字符串字段取默认值 ""
        return AuthTokenInfoEntity(
            accessToken = if ((seen and 1) == 0) "" else accessToken,
            expiresIn = expiresIn,
            refreshToken = if ((seen and 4) == 0) "" else refreshToken,
            refreshExpiresIn = refreshExpiresIn,
            idToken = if ((seen and 0x10) == 0) "" else idToken,
            tokenType = if ((seen and 0x20) == 0) "" else tokenType
        )
    }

    override fun serialize(encoder: Encoder, value: AuthTokenInfoEntity) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        val accessToken = value.accessToken
        val expiresIn = value.expiresIn
        val refreshToken = value.refreshToken
        val refreshExpiresIn = value.refreshExpiresIn
        val idToken = value.idToken
        val tokenType = value.tokenType
        // A null token is not equal to "", so it is written out as null; only the empty string
        // counts as the default and is skipped.
        if (composite.shouldEncodeElementDefault(desc, 0) || accessToken != "") {
            composite.encodeNullableSerializableElement(desc, 0, String.serializer(), accessToken)
        }
        // A zero expiry is omitted under the same rule, and decoding restores 0L, so omission
        // loses nothing.
        if (composite.shouldEncodeElementDefault(desc, 1) || expiresIn != 0L) {
            composite.encodeLongElement(desc, 1, expiresIn)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || refreshToken != "") {
            composite.encodeNullableSerializableElement(desc, 2, String.serializer(), refreshToken)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || refreshExpiresIn != 0L) {
            composite.encodeLongElement(desc, 3, refreshExpiresIn)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || idToken != "") {
            composite.encodeNullableSerializableElement(desc, 4, String.serializer(), idToken)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || tokenType != "") {
            composite.encodeNullableSerializableElement(desc, 5, String.serializer(), tokenType)
        }
        composite.endStructure(desc)
    }
}
