package app.store

import app.tts2.ProviderFunction
import entity.store.serializers.Book
import entity.store.serializers.LicenseType
import app.license.hasTrialFlag
import app.status.PublishStatus

object EntityStatusUtils {

    @JvmField
    val providerValue = lazy(ProviderFunction(1))

    @JvmStatic
    fun hasTrialEntry(entity: Book): Boolean {
        // Both null and empty track lists give false.
        if (entity.tracks?.isEmpty() == true) return false
        return entity.tracks?.any { entry ->
            entry.hasTrialFlag(LicenseType.TRIAL)
        } ?: false
    }

    @JvmStatic
    fun getEntityStatus(entity: Book, isFreeBook: Boolean): ButtonVisibilityState {
        // The checks run in this order and any one of them hides the button. Only an entry that
        // passes all three can be shown enabled or shown disabled.
        if (entity.productId != 1) {
            return ButtonVisibilityState.HIDDEN
        }
        if (isFreeBook) {
            return ButtonVisibilityState.HIDDEN
        }
        if (entity.height != PublishStatus.Normal.value) {
            return ButtonVisibilityState.HIDDEN
        }
        // Being explicit alone is not enough: at least one track must also carry the trial flag.
        return if (entity.explicit && hasTrialEntry(entity)) {
            ButtonVisibilityState.ENABLED
        } else {
            ButtonVisibilityState.DISABLED_NOT_SUPPORTED
        }
    }

}
