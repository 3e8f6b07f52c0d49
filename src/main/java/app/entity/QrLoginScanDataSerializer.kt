/*
 * Converts QrLoginScanData to and from a two-element kotlinx.serialization structure: an account
 * list at index 0 and confirmToken at index 1. serialize leaves out an empty list and an empty
 * token unless the format asks for defaults. deserialize records whether the account list appeared
 * at all and uses an empty list when it did not, so the result always holds a non-null list. The
 * index order must match across the descriptor, childSerializers and both methods.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.builtins.ListSerializer

object QrLoginScanDataSerializer : GeneratedSerializer<QrLoginScanData> {
    /** The serializer of accounts (index 0), built on first use. */
    private val accountsSerializer: KSerializer<List<QrLoginAccount>> by lazy {
        ListSerializer(QrLoginAccountSerializer)
    }

    /**
     * Built on first access; the 2 must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor by lazy<SerialDescriptor>() {
        val _descriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.QrLoginScanData", this, 2)

        // Both elements are optional, so either may be missing from the input.
        _descriptor.addElement("accounts", true)
        _descriptor.addElement("confirmToken", true)
        _descriptor
    }

    /**
     * accounts uses the account list serializer. This element is not nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            accountsSerializer,
            StringSerializer,
        )
    }

    override fun serialize(encoder: Encoder, value: QrLoginScanData) {
        val output = encoder.beginStructure(this.descriptor)
        // Lists are compared by value. Example: an empty list is not written, but a list with one
        // account is.
        if (output.shouldEncodeElementDefault(this.descriptor, 0) || value.accounts != emptyList<QrLoginAccount>())
            output.encodeSerializableElement(
                this.descriptor,
                0,
                accountsSerializer,
                value.accounts
            )
        // An empty token is left out unless defaults are encoded.
        if (output.shouldEncodeElementDefault(this.descriptor, 1) || value.confirmToken != "")
            output.encodeStringElement(
                this.descriptor,
                1,
                value.confirmToken
            )

        output.endStructure(this.descriptor)

    }

    override fun deserialize(decoder: Decoder): QrLoginScanData {
        val input = decoder.beginStructure(this.descriptor)
        // A null here means accounts never appeared in the input; this case is handled after the
        // loop.
        var _accounts: List<QrLoginAccount>? = null
        var var_continue = true
        var _confirmToken: String = ""

        // Reads one element per pass, in whatever order the input gives, until DECODE_DONE.
        while (var_continue) {
            run read_elements@{
                val index = input.decodeElementIndex(this.descriptor)
                if (index == CompositeDecoder.DECODE_DONE) {
                    var_continue = false
                    return@read_elements
                }
                when (index) {
                    // The current list is passed as the previous value for this element.
                    0 -> _accounts = input.decodeSerializableElement(
                        this.descriptor,
                        index,
                        accountsSerializer,
                        _accounts
                    )

                    1 -> _confirmToken =
                        input.decodeStringElement(this.descriptor, index)

                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // The structure is closed before the result is chosen.
        input.endStructure(this.descriptor)

        // Example: input holding only confirmToken "t" yields an empty account list and token "t".
        if (_accounts != null) {
            return QrLoginScanData(_accounts,_confirmToken)
        } else {
            return QrLoginScanData( emptyList(),_confirmToken)
        }
    }
}
