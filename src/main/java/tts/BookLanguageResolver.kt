/*
 * Looks up the language of a purchased book by id, or null when none is found.
 */
package tts

import app.tts4.SdkInitializer

internal object BookLanguageResolver : Function1<String, String?> {
    override fun invoke(bookId: String): String? {
        if (bookId.isBlank()) return null
        // Any thrown error, including from requireSdk, yields null instead of propagating.
        return runCatching {
            val sdk = SdkInitializer.requireSdk()
            val resource = sdk.library.findPurchase(bookId)
            resource?.language
        }.getOrNull()
    }
}
