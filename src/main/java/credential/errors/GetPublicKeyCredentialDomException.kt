package credential.errors

import credentialbase.TypedCredentialException
import errortypes.TtsConfig

/**
 * An exception whose type is the public key credential DOM exception type
 * followed by the type name of the given error.
 */
class GetPublicKeyCredentialDomException(
    exception: TtsConfig,
    errorMessage: String?,
) :
    TypedCredentialException(
        errorMessage,
        /*type=*/ "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/" + exception.typeName,
    ) {
    /**
     * Same prefixed string as the type passed to the superclass; errorType returns this copy.
     */
    @JvmField
    val type: String = "androidx.credentials.TYPE_GET_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/" + exception.typeName

    init {
        if (type.length <= 0) {
            throw IllegalArgumentException("type must not be empty")
        }
    }

    /**
     * Returns the prefixed DOM exception type, not the bare type name of the given error.
     */
    override fun errorType(): String = type

    companion object {
        const val DEFAULT: Int = 0

        @JvmField
        val UNSET: Int = 0
    }
}
