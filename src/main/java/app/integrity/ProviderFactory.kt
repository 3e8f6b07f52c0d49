/*
 * Each invocation produces one context-bound object, chosen by the integer kind fixed at
 * construction. Kind 0 opens a private SharedPreferences file, and kind 1 computes the app's
 * foreign manifest component names. Kinds 2 through 9 delegate to other factories or constructors,
 * and kind 10 or any other value, negatives included, returns a DataStore file.
 */
package app.integrity

import android.content.Context
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import androidx.datastore.dataStoreFile
import app.store.LanguagePopupWindow
import com.stripe.android.link.account.DefaultLinkStore
import com.stripe.android.payments.core.analytics.DefaultErrorReporterModule
import com.stripe.android.payments.paymentlauncher.PaymentLauncherFactory
import com.stripe.android.stripe3ds2.init.DefaultAppInfoRepository
import com.stripe.android.view.CardNumberEditText
import support.util.CommonUtils

/**
 * Creates the value selected by [kind] when invoked.
 */
internal class ProviderFactory(private val context: Context, private val kind: Int) : () -> Any {
    override fun invoke(): Any = when (kind) {
        0 -> context.getSharedPreferences("runtime_integrity_launches", Context.MODE_PRIVATE)
        // Sorted names of the manifest components that do not belong to the app itself.
        1 -> context.packageManager.run {
            // MATCH_DISABLED_COMPONENTS makes disabled components count too.
            val flags = PackageManager.GET_ACTIVITIES or PackageManager.GET_SERVICES or
                PackageManager.GET_RECEIVERS or
                PackageManager.MATCH_DISABLED_COMPONENTS
            val packageInfo = getPackageInfo(context.packageName, flags)
            // Activities, services and receivers are concatenated before filtering, so a name
            // declared under two kinds appears once after distinct; sorting keeps the result in
            // the same order on every call.
            packageInfo.activities.orEmpty().serviceNames() +
                packageInfo.services.orEmpty().serviceNames() +
                packageInfo.receivers.orEmpty().serviceNames()
        }
            .filterNotNull()
            .filterNot { it.startsWith("com.pelnetec.talnenia.") || it in LicenseGuard.variant }
            .distinct()
            .sorted()
        2 -> DefaultLinkStore.a(context)
        3 -> DefaultErrorReporterModule.Companion.a(context)
        4 -> PaymentLauncherFactory.b(context)
        5 -> PaymentLauncherFactory.d(context)
        6 -> DefaultAppInfoRepository.Store.Default.a(context)
        7 -> CardNumberEditText.e(context)
        8 -> LanguagePopupWindow(context)
        9 -> CommonUtils.client(context)
        10 -> context.dataStoreFile("aqs/sessionConfigsDataStore.data")
        else -> context.dataStoreFile("aqs/sessionDataStore.data")
    }

    /**
     * The receiver is nullable, so a component array that PackageInfo left null maps to an empty
     * list.
     */
    private fun Array<out ComponentInfo>?.serviceNames(): List<String> =
        orEmpty().map { it.name }

}
