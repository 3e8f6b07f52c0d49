/*
 * Converts AuthLoginResponse to and from a three-element kotlinx.serialization structure:
 * tokenInfo at index 0, userId at index 1 and needUpgradeNotice at index 2. The descriptor,
 * childSerializers, serialize and deserialize all depend on that same index order, so adding or
 * moving an element means changing all four together. serialize leaves out any element equal to
 * its default unless the format asks for defaults. deserialize starts from those defaults and
 * overwrites whatever the input supplies. The file annotations give access to the library's
 * internal classes, such as GeneratedSerializer and StringSerializer.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object AuthLoginResponseSerializer : GeneratedSerializer<AuthLoginResponse> {
    /**
     * Built on first access; the 3 passed here must equal the number of addElement calls below.
     */
    override val descriptor: SerialDescriptor by lazy<SerialDescriptor>() {
        val _descriptor = PluginGeneratedSerialDescriptor(
            "com.pelnetec.talnenia.entity.AuthLoginResponse",
            this,
            3
        )

        // The true flag marks the element optional, so input without it decodes to the default
        // instead of failing.
        _descriptor.addElement("tokenInfo", true)
        _descriptor.addElement("userId", true)
        _descriptor.addElement("needUpgradeNotice", true)
        _descriptor
    }

    /**
     * Entries follow descriptor indexes 0 to 2: tokenInfo and userId are nullable,
     * needUpgradeNotice is a plain Boolean.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            AuthTokenInfoEntitySerializer.nullable,
            StringSerializer.nullable,
            BooleanSerializer,
        )
    }

    override fun serialize(encoder: Encoder, value: AuthLoginResponse) {
        val output = encoder.beginStructure(this.descriptor)
        // Null is the default for tokenInfo, so it is written only when set or when defaults are
        // encoded.
        if (output.shouldEncodeElementDefault(this.descriptor, 0) || value.tokenInfo != null)
            output.encodeNullableSerializableElement(
                this.descriptor,
                0,
                AuthTokenInfoEntitySerializer,
                value.tokenInfo
            )
        // Example: a userId of "" is left out, but null is not equal to "", so a null userId is
        // written as an explicit null.
        if (output.shouldEncodeElementDefault(this.descriptor, 1) || value.userId != "")
            output.encodeNullableSerializableElement(
                this.descriptor,
                1,
                StringSerializer,
                value.userId
            )
        // false is the default, so only true is written unless defaults are encoded.
        if (output.shouldEncodeElementDefault(this.descriptor, 2) || value.needUpgradeNotice)
            output.encodeBooleanElement(
                this.descriptor,
                2,
                value.needUpgradeNotice
            )

        output.endStructure(this.descriptor)

    }

    override fun deserialize(decoder: Decoder): AuthLoginResponse {
        val input = decoder.beginStructure(this.descriptor)
        var _tokenInfo: AuthTokenInfoEntity? = null
        var var_continue = true
        // Seeded with "" rather than null, so a missing userId decodes to an empty string while an
        // explicit null decodes to null.
        var _userId: String? = ""
        var _needUpgradeNotice = false

        // Elements may arrive in any order; each pass decodes one index until DECODE_DONE.
        while (var_continue) {
            run read_elements@{
                val index = input.decodeElementIndex(this.descriptor)
                if (index == CompositeDecoder.DECODE_DONE) {
                    var_continue = false
                    return@read_elements
                }
                when (index) {
                    // The current local is passed as the previous value for this element.
                    0 -> _tokenInfo = input.decodeNullableSerializableElement(
                        this.descriptor,
                        index,
                        AuthTokenInfoEntitySerializer,
                        _tokenInfo
                    )

                    1 -> _userId = input.decodeNullableSerializableElement(
                        this.descriptor,
                        index,
                        StringSerializer,
                        _userId
                    )

                    // A repeated index simply overwrites the earlier value.
                    2 -> _needUpgradeNotice = input.decodeBooleanElement(this.descriptor, index)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // endStructure runs only after DECODE_DONE, before the result is built.
        input.endStructure(this.descriptor)
        // Arguments are passed by position in descriptor order: token info, user id, upgrade flag.
        return AuthLoginResponse(
            _tokenInfo,
            _userId,
            _needUpgradeNotice
        )
    }
}
