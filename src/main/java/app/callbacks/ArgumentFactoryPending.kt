/**
 * Branches 0 to 5 of ArgumentFactory.invoke that nothing in the app calls; moved out unchanged: they need Stripe's and
 * Compose's internals (ComposableSingletons of LinkContent, AutocompleteScreen, CardArtImage, PaymentSheetScreen,
 * USBankAccountFormViewModel) and classes that exist nowhere (RecordFactoryD, at.h_2, settings.RecordSettings,
 * ui.layout.p_2, g2.a_2). The only `ArgumentFactory(...)` call (StorageQueryBlock) uses selector 8.
 */
package app.callbacks

import android.content.Context
import androidx.compose.runtime.Composer
import androidx.navigation.NavBackStackEntry
import at.h_2
import com.stripe.android.link.ui.`ComposableSingletons$LinkContentKt`
import com.stripe.android.model.Address
import com.stripe.android.paymentsheet.addresselement.`ComposableSingletons$AutocompleteScreenKt`
import com.stripe.android.paymentsheet.paymentdatacollection.ach.USBankAccountFormViewModel
import com.stripe.android.paymentsheet.state.WalletsProcessingState
import com.stripe.android.paymentsheet.ui.`ComposableSingletons$CardArtImageKt`
import com.stripe.android.paymentsheet.ui.`ComposableSingletons$PaymentSheetScreenKt`
import g2.a_2
import app.dispatch4.s
import settings.RecordSettings
import ui.layout.p_2

private class ArgumentFactoryPending(val paymentSheetScreenContent: Int) {
    fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?) {
        when (paymentSheetScreenContent) {
            0 -> RecordFactoryD(p1 as h_2, p2 as Context, p3 as GlobalTtsOverlay, p4 as RecordSettings)
            1 -> `ComposableSingletons$LinkContentKt`.a(p1 as p_2, p2 as NavBackStackEntry, p3 as Composer, p4 as Int)
            2 -> `ComposableSingletons$AutocompleteScreenKt`.a(p1 as Boolean, p2 as () -> Unit, p3 as Composer, p4 as Int)
            3 -> USBankAccountFormViewModel.d(p1 as String, p2 as String, p3 as String, p4 as Address)
            4 -> `ComposableSingletons$CardArtImageKt`.c(p1 as s, p2 as a_2, p3 as Composer, p4 as Int)
            5 -> `ComposableSingletons$PaymentSheetScreenKt`.a(p1 as p_2, p2 as WalletsProcessingState, p3 as Composer, p4 as Int)
        }
    }
}
