package app.register

import analytics.Analytics
import analytics.InsertParams

/** Callbacks of the register entry's view model [vm], picked by [kind]. */
class RegisterEntryCallback(private val vm: RegisterEntryViewModel, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The Google account picker is up: an earlier failure no longer applies.
            0 -> vm.lastError.value = null
            // The entry showed its third-party options: logged with the offered types.
            1 -> Analytics.logEvent(
                "V2_Auth_Entry_Shown",
                "screen", InsertParams.REGISTER_ENTRY.value,
                "third_party_types", vm.uiState.thirdPartyTypes.joinToString(",") { it.name },
            )
            else -> throw IllegalArgumentException("unknown RegisterEntryCallback kind $kind")
        }
    }
}
