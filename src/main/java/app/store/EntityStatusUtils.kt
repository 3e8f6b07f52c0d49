/*
 * Decides whether a product's trial button is hidden, enabled or shown as unsupported. It checks
 * product type, free status and publish status, in that order, and any of them can hide the
 * button. For a product that passes all three, it then checks downloadability and whether any file
 * entry carries the trial licence flag.
 */
package app.store

import app.tts2.ProviderFunction
import com.pelnetec.talnenia.entity.store.ProductDetailEntity as Book
import entity.store.serializers.LicenseType
import app.license.hasTrialFlag
import io.SaleStatus as PublishStatus

object EntityStatusUtils {

    @JvmField
    val providerValue = lazy(ProviderFunction(1))

    @JvmStatic
    fun hasTrialEntry(entity: Book): Boolean {
        // A null list also yields false, through the elvis fallback below.
        if (entity.fileList?.isEmpty() == true) return false
        return entity.fileList?.any { entry ->
            entry.hasTrialFlag(LicenseType.TRIAL)
        } ?: false
    }

    @JvmStatic
    fun getEntityStatus(entity: Book, isFreeBook: Boolean): ButtonVisibilityState {
        // Only productType 1 can show the button. For example, productType 2 returns HIDDEN before
        // the free flag is looked at.
        if (entity.productType != 1) {
            return ButtonVisibilityState.HIDDEN
        }
        if (isFreeBook) {
            return ButtonVisibilityState.HIDDEN
        }
        if (entity.status != PublishStatus.Normal.value) {
            return ButtonVisibilityState.HIDDEN
        }
        // Being downloadable alone is not enough: at least one track must also carry the trial flag.
        return if (entity.canDownload == true && hasTrialEntry(entity)) {
            ButtonVisibilityState.ENABLED
        } else {
            ButtonVisibilityState.DISABLED_NOT_SUPPORTED
        }
    }

}
