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
import bible.BibleContent
import g2.a_2
import app.dispatch4.s
import kotlin.jvm.functions.Function4
import settings.RecordSettings
import app.library.CopySuffix
import app.library.PageInfo
import app.library.ReadProgressRequestSnapshot
import app.library.ShelfArchiveForSyncMerge
import ui.layout.p_2

/**
 * Selector values 0 to 9 pick a branch; any other value falls through to the last one.
 */
class ArgumentFactory(val paymentSheetScreenContent: Int) : Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * Each cast throws ClassCastException if its argument has the wrong type, and only p4 in the
     * last branch may be null.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        return when (paymentSheetScreenContent) {
            0 -> RecordFactoryD(p1 as h_2, p2 as Context, p3 as GlobalTtsOverlay, p4 as RecordSettings)
            1 -> `ComposableSingletons$LinkContentKt`.a(p1 as p_2, p2 as NavBackStackEntry, p3 as Composer, p4 as Int)
            2 -> `ComposableSingletons$AutocompleteScreenKt`.a(p1 as Boolean, p2 as () -> Unit, p3 as Composer, p4 as Int)
            3 -> USBankAccountFormViewModel.d(p1 as String, p2 as String, p3 as String, p4 as Address)
            4 -> `ComposableSingletons$CardArtImageKt`.c(p1 as s, p2 as a_2, p3 as Composer, p4 as Int)
            5 -> `ComposableSingletons$PaymentSheetScreenKt`.a(p1 as p_2, p2 as WalletsProcessingState, p3 as Composer, p4 as Int)
            // The order differs from the parameters here: p3 is passed second and p2 third.
            6 -> BibleContent(p1 as Long, p3 as Int, p2 as String, p4 as String)
            // Every argument moves here: p3, p2, p4, then p1 last.
            7 -> ReadProgressRequestSnapshot(p3 as Int, p2 as Long, p4 as Long, p1 as String)
            // Reversed order here: p4 first, then p3, p1, p2.
            8 -> PageInfo(p4 as Long, p3 as Int, p1 as String, p2 as String)
            9 -> CopySuffix(p1 as String, p2 as String, p3 as String, p4 as String)
            else -> ShelfArchiveForSyncMerge(p1 as String, p2 as Int, p3 as Long, p4 as Int?)
        }
    }
}
