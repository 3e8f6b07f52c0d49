package app.shelf

import app.tts4.SdkInitializer
import entity.store.serializers.LicenseType

class ShelfFileCoroutine(
    private val bookId: String,
    private val variant: Int
) {
    suspend operator fun invoke(): Any? {
        // Any variant other than 0, 1 or 2 falls back to the full-file lookup, the same as 1.
        return when (variant) {
            0 -> SdkInitializer.core().library.findDownload(bookId, LicenseType.TRIAL)
            1 -> SdkInitializer.core().library.findDownload(bookId, LicenseType.FULL)
            // Whether the book is on the shelf
            2 -> SdkInitializer.core().shelf.contains(bookId)
            else -> SdkInitializer.core().library.findDownload(bookId, LicenseType.FULL)
        }
    }
}
