package app.shelf

import app.tts4.SdkInitializer
import entity.store.serializers.LicenseType

class ShelfFileCoroutine(
    private val bookId: String,
    private val variant: Int
) {
    suspend operator fun invoke(): Any? {
        // Any variant other than 0, 1 or 2 falls back to the native-file lookup, the same as 1.
        return when (variant) {
            0 -> SdkInitializer.resourceBridge().findFileByKind(bookId, LicenseType.TRIAL)
            1 -> SdkInitializer.resourceBridge().findNativeFile(bookId)
            // Whether the book is among the first 10000 shelf items
            2 -> SdkInitializer.resourceBridge().getShelfItems(0, 10000).any { it.resourceId == bookId }
            else -> SdkInitializer.resourceBridge().findNativeFile(bookId)
        }
    }
}
