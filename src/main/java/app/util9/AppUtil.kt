/*
 * Collects app-wide helpers for price text, language and locale, loading dialogs, package and
 * version queries, and URL cleanup. Locale state starts in the stored "CurrentLanguage"
 * preference. getAppLocale turns it into a Locale, and applyAppLocale writes that to
 * currentLocale. getCurrentLanguage reads currentLocale and both price formatters branch on it, so
 * price text follows whichever locale was last applied. Loading dialogs are shared through
 * dialogCache, keyed by the context's class name: showLoadingDialog fills it, and dismissDialog or
 * the dialog's dismiss listener clears it.
 */
package app.util9

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.text.Html
import android.text.Spanned
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.APP
import app.compat.AndroidUtils
import app.constants.Language
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.dialog.LoadingDialog
import app.dialog.RegisterTipDialog
import logging.LogType
import com.pelnetec.talnenia.entity.notification.NotificationEntity as NotificationItem
import app.prefs.PreferenceEditor as PreferenceStore
import app.sync3.SyncType
import ui.base.ViewEventListener
import java.util.Locale

object AppUtil {
    /** Set by the login and register screens from the connectivity status. */
    @Volatile var offline = false
    /**
     * Holds at most one LoadingDialog per context class name, so two live instances of the same
     * activity class share one entry.
     */
    val dialogCache = hashMapOf<String, LoadingDialog>()
    val taiwanLocale: Locale = Locale.TAIWAN
    /**
     * getCurrentLanguage matches these by equals and getAppLocale returns them, so both must keep
     * the same language and country.
     */
    val hongKongLocale = Locale("zh", "HK")

    /**
     * getCurrentLanguage falls back to this default until applyAppLocale replaces it, so prices
     * format as Simplified Chinese before then.
     */
    var currentLocale: Locale = Locale.SIMPLIFIED_CHINESE

    /**
     * Appends an approximate local price after a CNY amount, converting through USD with stored
     * rates: with RateUSD_CNY 7, RateUSD_TWD 30 and cnyPrice 70, 70 / 7 * 30 gives "NT$300.00"
     * after the about label. Zero or negative prices, missing (zero) rates and any other language
     * all give an empty string.
     */
    fun formatConvertedPrice(cnyPrice: Float): String {
        if (cnyPrice <= 0) return ""
        val lang = getCurrentLanguage()
        return when (lang) {
            Language.SimplifiedChinese -> {
                "(${AndroidUtils.getAppString(R.string.about)}¥${String.format("%.2f", cnyPrice)})"
            }
            Language.TraditionalChineseTW -> {
                // Both rates must be positive, which also keeps the division from dividing by
                // zero.
                val rateUsdCny = PreferenceStore.getInstance().preferences.getFloat("RateUSD_CNY", 0f)
                val rateUsdTwd = PreferenceStore.getInstance().preferences.getFloat("RateUSD_TWD", 0f)
                if (rateUsdCny > 0 && rateUsdTwd > 0) {
                    "(${AndroidUtils.getAppString(R.string.about)}NT$${String.format("%.2f", cnyPrice / rateUsdCny * rateUsdTwd)})"
                } else ""
            }
            Language.TraditionalChineseHK -> {
                val rateUsdCny = PreferenceStore.getInstance().preferences.getFloat("RateUSD_CNY", 0f)
                val rateUsdHkd = PreferenceStore.getInstance().preferences.getFloat("RateUSD_HKD", 0f)
                if (rateUsdCny > 0 && rateUsdHkd > 0) {
                    "(${AndroidUtils.getAppString(R.string.about)}HK$${String.format("%.2f", cnyPrice / rateUsdCny * rateUsdHkd)})"
                } else ""
            }
            else -> ""
        }
    }

    /**
     * HTML variant of formatConvertedPrice. Every path returns at least one &#8194 entity, so the
     * result is never empty.
     */
    fun formatConvertedPriceSpaced(cnyPrice: Float): String {
        // Each branch mirrors formatConvertedPrice but wraps the text in the entity on both sides
        // and puts a space after the currency symbol.
        if (cnyPrice <= 0) return "&#8194"
        val lang = getCurrentLanguage()
        return when (lang) {
            Language.SimplifiedChinese -> {
                "&#8194(${AndroidUtils.getAppString(R.string.about)}¥ ${String.format("%.2f", cnyPrice)})&#8194"
            }
            Language.TraditionalChineseTW -> {
                val rateUsdCny = PreferenceStore.getInstance().preferences.getFloat("RateUSD_CNY", 0f)
                val rateUsdTwd = PreferenceStore.getInstance().preferences.getFloat("RateUSD_TWD", 0f)
                if (rateUsdCny > 0 && rateUsdTwd > 0) {
                    "&#8194(${AndroidUtils.getAppString(R.string.about)}NT$ ${String.format("%.2f", cnyPrice / rateUsdCny * rateUsdTwd)})&#8194"
                } else "&#8194"
            }
            Language.TraditionalChineseHK -> {
                val rateUsdCny = PreferenceStore.getInstance().preferences.getFloat("RateUSD_CNY", 0f)
                val rateUsdHkd = PreferenceStore.getInstance().preferences.getFloat("RateUSD_HKD", 0f)
                if (rateUsdCny > 0 && rateUsdHkd > 0) {
                    "&#8194(${AndroidUtils.getAppString(R.string.about)}HK$ ${String.format("%.2f", cnyPrice / rateUsdCny * rateUsdHkd)})&#8194"
                } else "&#8194"
            }
            else -> "&#8194"
        }
    }

    /**
     * Dismisses and forgets the loading dialog cached for this context's class, and does nothing
     * when none is cached.
     */
    fun dismissDialog(context: Context) {
        val key = context::class.java.name
        val dialog = dialogCache[key] ?: return

        val isDestroyed = context is Activity && context.isDestroyed
        val isShowing = dialog.isShowing
        val isAlive = context is Activity && context.isFinishing
        val isAttached = dialog.window?.decorView?.isAttachedToWindow == true

        // Only dismiss a dialog that is showing and whose activity is still usable
        val dismissType = when {
            // A hidden dialog, or one whose activity is destroyed, is only dropped from the cache
            // and is never dismissed.
            !isShowing -> PopupDismissType.REMOVE_REFERENCE_ONLY
            isDestroyed -> PopupDismissType.REMOVE_REFERENCE_ONLY
            // Detached and attached showing dialogs are both dismissed, and an
            // IllegalArgumentException from dismiss is logged and not rethrown.
            !isAttached -> PopupDismissType.DISMISS
            else -> PopupDismissType.DISMISS
        }

        if (dismissType == PopupDismissType.DISMISS) {
            try {
                dialog.dismiss()
            } catch (e: IllegalArgumentException) {
                SdkInitializer.requireSdk().logger.logException(AndroidUtils.buildCallerTag(), e)
            }
        }

        // The entry is removed on every path, including when dismiss threw, so the next
        // showLoadingDialog creates a fresh dialog.
        dialogCache.remove(key)
    }

    /**
     * Joins id and type with an underscore, so notifications that share an id but differ in type
     * get different keys.
     */
    fun getEntityKey(entity: NotificationItem): String {
        return "${entity.id}_${entity.type}"
    }

    /**
     * Builds an HTML fragment: a leading entity, then the formatted price in red followed by the
     * spaced converted price inside the same font tag. It is not parsed here, so callers must
     * render it as HTML.
     */
    fun buildPriceSpan(currencySymbol: String, price: Float, exchangePrice: Float): String {
        return "&#8194<font color='#e54643'>  " + FormatUtils.formatPrice(price, currencySymbol) + formatConvertedPriceSpaced(exchangePrice) + "</font>"
    }

    /**
     * Maps the stored language index to one of two values, Simplified or Traditional, without
     * telling Taiwan from Hong Kong: 0 and any unknown index give Simplified, while 1 and 2 give
     * Traditional.
     */
    fun getLanguageValue(): String {
        val raw = PreferenceStore.getInstance().getInt("CurrentLanguage", -1)
        // -1 means no stored choice, so the system locale decides. zh with country TW or HK gives
        // Traditional and other zh gives Simplified; a non-zh language in SG, MY or CN gives
        // Simplified, and every other locale gives Traditional. For example, en-US yields
        // Traditional here while getAppLocale yields Simplified Chinese.
        if (raw == -1) {
            val language = Locale.getDefault().language
            val country = Locale.getDefault().country.uppercase(Locale.ROOT)
            return when {
                language.uppercase(Locale.ROOT) == "ZH" -> {
                    when {
                        AndroidUtils.equalsAny(country.uppercase(Locale.ROOT), "TW", "HK") -> Language.TraditionalChinese.value
                        else -> Language.SimplifiedChinese.value
                    }
                }

                AndroidUtils.equalsAny(country.uppercase(Locale.ROOT), "SG", "MY", "CN") -> {
                    Language.SimplifiedChinese.value
                }

                else -> {
                    Language.TraditionalChinese.value
                }
            }
        }
        return when (raw) {
            0 -> Language.SimplifiedChinese.value
            1 -> Language.TraditionalChinese.value
            2 -> Language.TraditionalChinese.value
            else -> Language.SimplifiedChinese.value
        }
    }

    /**
     * Reads currentLocale rather than the preference, so the result reflects the last
     * applyAppLocale call; any locale other than the three known ones, e.g. English, maps to
     * TraditionalChineseTW.
     */
    fun getCurrentLanguage(): Language {
        val locale = currentLocale
        return when(locale){
            Locale.SIMPLIFIED_CHINESE->{
                Language.SimplifiedChinese
            }
            taiwanLocale->{
                Language.TraditionalChineseTW
            }
            hongKongLocale->{
                Language.TraditionalChineseHK
            }
            else->{
                return Language.TraditionalChineseTW
            }
        }
    }

    /**
     * Uses the system status_bar_height dimension when that resource exists and gives a positive
     * size, otherwise 25dp converted to pixels.
     */
    fun getStatusBarHeight(context: Context): Int {
        var result = AndroidUtils.dpToPixels(25)
        val resId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resId > 0) {
            result = context.resources.getDimensionPixelSize(resId)
        }
        if (result <= 0) {
            result = AndroidUtils.dpToPixels(25)
        }
        return result
    }

    /**
     * Returns 0 when the package lookup fails, after logging and printing the error; APP.instance
     * must already be set or the !! throws.
     */
    fun getVersionCode(): Int {
        var code = 0
        try {
            val context = APP.instance!!
            val pm: PackageManager = context.packageManager
            val pi: PackageInfo = pm.getPackageInfo(APP.instance!!.packageName, 0)
            code = pi.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            SdkInitializer.requireSdk().logger.log(0, LogType.DEFAULT, e, AndroidUtils.buildCallerTag())
            e.printStackTrace()
        }
        return code
    }

    /**
     * Same lookup as getVersionCode; a null versionName or a failed lookup gives an empty string.
     */
    fun getVersionName(): String {
        val context = APP.instance!!
        val pm: PackageManager = context.packageManager
        var versionName = ""
        try {
            val pi: PackageInfo = pm.getPackageInfo(APP.instance!!.packageName, 0)
            versionName = pi.versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            SdkInitializer.requireSdk().logger.log(0, LogType.DEFAULT, e, AndroidUtils.buildCallerTag())
            e.printStackTrace()
        }
        return versionName
    }


    /**
     * True only above API level 34 (UPSIDE_DOWN_CAKE), that is, API 35 and later.
     */
    fun isAndroid15OrLater(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE
    }

    /**
     * Any successful lookup counts as installed. NameNotFoundException means not installed, and
     * any other exception is logged and also reported as false.
     */
    fun isPackageInstalled(activity: BaseActivity, packageName: String): Boolean{
        try {
            activity.packageManager.getPackageInfo(packageName, 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }catch (ex: Exception){
            ex.printStackTrace()
            SdkInitializer.requireSdk().logger.logException(AndroidUtils.buildCallerTag(), ex)
        }
        return false
    }

    /** Whether [packageName] is installed; a null name counts as not installed. */
    fun isAppInstalled(context: Context, packageName: String?): Boolean = try {
        packageName != null && context.packageManager.getPackageInfo(packageName, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /**
     * Looks for a running process named exactly like this app's package with foreground
     * importance. A null process list counts as empty, which gives false.
     */
    fun isAppInForeground(): Boolean {
        val context = APP.instance!!
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val pm = APP.instance!!.packageName
        for (process in am.runningAppProcesses.orEmpty()) if (process.processName == pm && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) return true
        return false
    }

    /**
     * Deletes each name=value pair for the given names. The lookbehind requires the name to start
     * right after ? or &, so removing "id" leaves "uid=3" intact, and the optional & takes the
     * preceding separator with it: "a?x=1&y=2" without y becomes "a?x=1".
     */
    fun removeQueryParams(url: String, vararg paramsToRemove: String): String {
        var modifiedUrl = url
        for (param in paramsToRemove) {
            val regex = "&?(?<![^?&])$param=[^&]*"
            modifiedUrl = modifiedUrl.replace(Regex(regex), "")
        }
        return modifiedUrl
    }

    /**
     * Turns the stored index into a concrete Locale: 0 is Simplified, 1 Taiwan and 2 Hong Kong.
     * Without a stored index, zh-TW and zh-HK map to their locales, while other zh locales, SG,
     * MY, CN and every unmatched locale map to Simplified Chinese.
     */
    fun getAppLocale(): Locale {
        val language = PreferenceStore.getInstance().getInt("CurrentLanguage", -1)
        return when (language) {
            0 -> Locale.SIMPLIFIED_CHINESE
            1 -> taiwanLocale
            2 -> hongKongLocale
            else -> {
                val systemLang = Locale.getDefault().language
                val systemCountry = Locale.getDefault().country.uppercase(Locale.ROOT)
                when {
                    systemLang.uppercase(Locale.ROOT) == "ZH" -> {
                        when (systemCountry) {
                            "TW" -> taiwanLocale
                            "HK" -> hongKongLocale
                            else -> Locale.SIMPLIFIED_CHINESE
                        }
                    }

                    AndroidUtils.equalsAny(systemCountry.uppercase(Locale.ROOT), "SG", "MY", "CN") -> {
                        Locale.SIMPLIFIED_CHINESE
                    }

                    // Reached only for a non-zh language, so en-HK, for example, still yields the
                    // Hong Kong locale.
                    systemCountry.uppercase(Locale.ROOT) == "HK" -> hongKongLocale
                    systemCountry.uppercase(Locale.ROOT) == "TW" -> taiwanLocale
                    else -> Locale.SIMPLIFIED_CHINESE
                }
            }
        }
    }

    /**
     * useTitle picks the price-title label over the current-price label, followed by the red price
     * and converted price. The discount is added in parentheses only when FormatUtils returns
     * non-empty text, and the whole string is then parsed as HTML.
     */
    fun buildPriceHtml(currencySymbol: String, price: Float, exchangePrice: Float, discount: Float, useTitle: Boolean):Spanned{
        var prefixText = if(useTitle){AndroidUtils.getAppString(R.string.title_activity_price)}else{ AndroidUtils.getAppString(R.string.current_price)}
        prefixText = prefixText + "<font color='#e54643'>" + FormatUtils.formatPrice(price,currencySymbol)
        prefixText += formatConvertedPriceSpaced(exchangePrice)
        prefixText += "</font>"
        var discountText = FormatUtils.formatDiscount(discount, "%.2f")
        if(discountText.isNotEmpty()){
            discountText = "(" + discountText + ")"
            prefixText+= discountText
        }

        val spannedTitle = Html.fromHtml(prefixText)
        return spannedTitle
    }

    /**
     * Puts the original price, struck through, after its label and parses the result as HTML.
     */
    fun buildOriginalPriceHtml(price: Float, currencySymbol: String):Spanned{
        var prefixText =  AndroidUtils.getAppString(R.string.original_price)
        prefixText = prefixText + "<s>" + FormatUtils.formatPrice(price,currencySymbol)
        prefixText += "</s>"

        val spannedTitle = Html.fromHtml(prefixText)
        return spannedTitle
    }

    /**
     * Reuses the dialog cached for this context class, or creates and caches one, and shows it
     * only if it is not already showing. Its dismiss listener drops the cache entry, so the next
     * call builds a new dialog. A non-null text replaces the content even when the dialog was
     * already showing.
     */
    fun showLoadingDialog(context: Context, text: String?): LoadingDialog {
        val key = context::class.java.name
        var dialog = dialogCache[key]
        if (dialog == null) {
            dialog = LoadingDialog(context, 0)
            dialogCache[context::class.java.name] = dialog
        }
        if (!dialog.isShowing) {
            dialog.show()
            dialog.setOnDismissListener { dialogCache.remove(context::class.java.name) }
        }
        text?.let { dialog.contentTextView.text = it }
        return dialog
    }

    /**
     * Shows a new tip dialog that is never cached; its listener ignores the event arguments and
     * runs callback for every event it receives.
     */
    fun showConfirmDialog(
        context: Context,
        title: String,
        content: String,
        callback: () -> Unit
    ) {
        val dialog = RegisterTipDialog(context, 0)
        dialog.listener = ViewEventListener { _, _, _ -> callback() }
        dialog.show()
        dialog.setTipTitle(title)
        dialog.setTipText(content)
    }

    /**
     * Runs the full notification fetch through the sync client's request wrapper, tagged
     * SYNC_ALL_NOTIFICATION_DATA, and returns whatever that wrapper returns.
     */
    suspend fun syncAllNotificationData(): Any? {
        val syncClient = SdkInitializer.requireSdk().syncClient
        return syncClient.runSyncRequest(SyncType.SYNC_ALL_NOTIFICATION_DATA, null) {
            syncClient.fetchAllNotificationData()
        }
    }

    /**
     * Applies local to both the activity's and the application's resource configurations. Unlike
     * applyAppLocale it leaves currentLocale unchanged, so getCurrentLanguage and the price
     * formatters keep using the previous locale.
     */
    fun updateAppLocale(activity: BaseActivity,local: Locale){
        val resources: Resources = activity.resources
        val config: Configuration = resources.configuration
        config.setLocale(local)
        resources.updateConfiguration(config, resources.displayMetrics)
        val appResources: Resources = APP.instance!!.resources
        val appConfig: Configuration = appResources.configuration
        appConfig.setLocale(local)
        appResources.updateConfiguration(appConfig, appResources.displayMetrics)
    }

    /**
     * The same locale update for screens that do not extend BaseActivity: reads the app's locale,
     * records it as current and applies it to the activity and application configurations.
     */
    fun applyAppLocale(activity: Activity) {
        val locale = getAppLocale()
        currentLocale = locale
        // Updating both resource sets makes strings loaded through the application context follow
        // the same locale as the activity.
        for (resources in listOf(activity.resources, APP.instance!!.resources)) {
            val config: Configuration = resources.configuration
            config.setLocale(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }

}
