/*
 * Packs unrelated one-argument callbacks into one class: the constructor fixes a kind, and each
 * invoke casts its argument to the type that kind expects before running that branch. Kinds 0 to
 * 10 carry their own logic: listing downloads, hex-formatting a byte, saving quote style settings,
 * building JSON fragments and reporting an exception with its keys. Kind 11 and above, like any
 * value outside 0 to 28, forward to static methods elsewhere. A wrong argument type fails at the
 * cast.
 */
package app.drm.migration

import android.content.Context
import com.stripe.android.attestation.AttestationViewModel
import com.stripe.android.challenge.confirmation.IntentConfirmationChallengeWebView
import com.stripe.android.challenge.confirmation.b
import com.stripe.android.challenge.confirmation.d
import com.stripe.android.challenge.passive.PassiveChallengeViewModel
import com.stripe.android.challenge.passive.warmer.activity.PassiveChallengeWarmerViewModel
import com.stripe.android.checkout.Checkout
import com.stripe.android.checkout.InternalState
import com.stripe.android.common.coroutines.CoalescingOrchestrator
import com.stripe.android.common.nfcscan.NfcScanningViewModel
import com.stripe.android.common.nfcscan.security.OsSettingsDeviceProperties
import com.stripe.android.common.taptoadd.ui.a
import com.stripe.android.customersheet.CustomerSheetViewAction
import com.stripe.android.customersheet.ui.g
import com.stripe.android.link.LinkAccountUpdate
import com.stripe.android.link.LinkControllerInteractor
import com.stripe.android.link.LinkScreen
import com.stripe.android.link.model.LinkAccount
import com.pelnetec.talnenia.security.RuntimeRestrictedException
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import app.concurrent.DispatchTask
import app.constants.DownloadState
import app.dispatch2.DispatchRunnable
import drm.JsonEncoder
import holder.SdkHolder
import components.g_2
import n6.h_2
import app.quote.QuoteCardView
import app.quote2.CardStyleCompanion
import app.quote2.QuoteStyleSelection
import app.sync3.FileDownloadRepository
import app.tts4.SdkInitializer
import ui.layout.r

/**
 * One-argument callbacks selected by [kind].
 */
class ActionDispatcher(val kind: Int) : Function1<Any?, Any?> {
    /**
     * Builds the kind 10 reporter; the context is neither stored nor used.
     */
    constructor(context: Context) : this(10)

    override fun invoke(p0: Any?): Any? = when(kind) {
        0 -> {
            p0 as FileDownloadRepository
            val dao = p0.downloads
            val completed = dao.listDownloadsByStatus(DownloadState.COMPLETE)
            // UPDATE rows come before COMPLETE ones and distinctBy keeps the first row per
            // description, so if both states share a description only the UPDATE row survives.
            val allTasks = dao.listDownloadsByStatus(DownloadState.UPDATE) + completed
            allTasks.distinctBy { it.description }
        }
        1 -> Unit
        // Masking with 0xff gives the unsigned value, so byte -1 prints as "ff" and not
        // "ffffffff"; kind 5 matches this and kind 9 prints uppercase, as "0A" for byte 10.
        2 -> "%02x".format((p0 as Byte).toInt() and 0xff)
        3 -> {
            p0 as QuoteStyleSelection
            val sdk = SdkHolder.sdk()
            val userSettings = (sdk.holder.config as SdkInitializer).userSettings.primary as PublicationProfileStore
            // Writes one key for the theme, one for the image and one per style that
            // nonImageStyles returns.
            userSettings.setString("quote_style.theme", p0.theme.id)
            userSettings.setString("quote_style.image", p0.imageId)
            for (style in CardStyleCompanion.nonImageStyles()) {
                userSettings.setString("quote_style.bg.${style.id}", p0.backgroundFor(style))
            }
            Unit
        }
        4 -> { p0 as Context; QuoteCardView(p0) }
        5 -> "%02x".format((p0 as Byte).toInt() and 0xff)
        // Produces one object member as quoted key, colon and encoded value; a key that is not a
        // String fails the cast.
        6 -> { p0 as Map.Entry<*, *>; JsonEncoder.quoteJson(p0.key as String) + ":" + JsonEncoder.toJson(p0.value) }
        7 -> p0.let { JsonEncoder.toJson(it) }
        8 -> true
        9 -> "%02X".format((p0 as Byte).toInt() and 0xff)
        10 -> {
            p0 as RuntimeRestrictedException
            // Reports only when g_2.b() returns something non-empty; otherwise nothing is reported
            // and Unit is returned.
            if (g_2.b().isNotEmpty()) {
                val firebaseCrashlytics = g_2.c()
                firebaseCrashlytics.a()
                val crashlyticsComponent = firebaseCrashlytics.d.a(sg.c_2::class.java)
                if (crashlyticsComponent == null) throw NullPointerException("FirebaseCrashlytics component is not present.")
                val core = crashlyticsComponent.a
                val reportManager = core.o
                // Each custom key is queued before the exception task on the same queue, so they
                // run in that order.
                for ((key, value) in p0.crashlyticsKeys().entries) {
                    reportManager.a.a(DispatchRunnable(core, key, value, 15))
                }
                reportManager.a.a(DispatchTask(core, p0))
            }
            Unit
        }
        // These branches only cast and forward, returning the callee's result unchanged.
        11 -> AttestationViewModel.a(p0 as f6.c_2)
        12 -> b(p0 as Context)
        13 -> d(p0 as IntentConfirmationChallengeWebView)
        14 -> PassiveChallengeViewModel.b(p0 as f6.c_2)
        15 -> PassiveChallengeWarmerViewModel.b(p0 as f6.c_2)
        16 -> Checkout.a(p0 as InternalState)
        17 -> CoalescingOrchestrator.a(p0)
        18 -> NfcScanningViewModel.Companion.a(p0 as f6.c_2)
        19 -> OsSettingsDeviceProperties.b(p0 as OsSettingsDeviceProperties)
        20 -> OsSettingsDeviceProperties.a(p0 as Class<*>)
        21 -> a(p0 as r)
        22 -> g(p0 as CustomerSheetViewAction)
        23 -> LinkControllerInteractor.c(p0 as LinkControllerInteractor.State)
        24 -> LinkControllerInteractor.j(p0 as LinkControllerInteractor.State)
        25 -> LinkControllerInteractor.p(p0 as LinkAccountUpdate.Value)
        26 -> LinkControllerInteractor.g(p0 as LinkAccount)
        27 -> LinkScreen.UpdateCard.b(p0 as h_2)
        28 -> LinkScreen.UpdateCard.c(p0 as h_2)
        else -> LinkScreen.UpdateCard.d(p0 as h_2)
    }
}
