/*
 * Extension functions and top-level helpers that wrap newer Android APIs under "Compat" names or
 * apply fixed arguments to platform calls. Most are one-line forwards with no added logic. The
 * ones with logic are: an image request builder that returns null for empty input, a color parser
 * that falls back to transparent, a file move that reports failure as false, and an instant-app
 * check. The instant-app check caches its answer in two shared top-level fields.
 */
package app.compat

import android.animation.Animator
import android.animation.AnimatorSet
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.autofill.AutofillId
import android.webkit.WebView

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.android.gms.common.util.PlatformVersion as PlatformVersions
import app.tts4.SdkInitializer
import entity.store.serializers.Progress


import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption



inline fun MenuItem.setContentDescriptionCompat(sequence: CharSequence) {
    contentDescription = sequence
}
/**
 * The receiver must actually be an AnimatorSet; any other Animator throws ClassCastException at
 * the cast.
 */
inline fun Animator.setCurrentPlayTimeCompat(i:Long) = (this as AnimatorSet).setCurrentPlayTime(i)
@Suppress("NOTHING_TO_INLINE")
inline fun MenuItem.setIconTintListCompat(list: ColorStateList) {
    iconTintList = list
}
@Suppress("NOTHING_TO_INLINE")
inline fun MenuItem.setIconTintModeCompat(mode: PorterDuff.Mode) {
    iconTintMode = mode
}
@Suppress("NOTHING_TO_INLINE")
inline fun MenuItem.setNumericShortcutCompat(c:Char, i: Int) {
    setNumericShortcut(c, i)
}
@Suppress("NOTHING_TO_INLINE")
inline fun MenuItem.setTooltipTextCompat(c: CharSequence) {
    tooltipText=c
}

/**
 * Calls startForegroundService directly, with no branch for older platform levels.
 */
fun Context.startForegroundServiceCompat(service: Intent) {
    startForegroundService(service)
}



fun createAdaptiveIcon(bitmap: Bitmap) = Icon.createWithAdaptiveBitmap(bitmap)

inline fun View.getAutofillIdCompat(): AutofillId? = autofillId

fun currentWebViewPackage(): PackageInfo? = WebView.getCurrentWebViewPackage()

/**
 * A null or empty string yields null, so callers must handle having no request instead of loading
 * a blank URL.
 */
fun String?.createRequestWithReferer() : GlideUrl? {
    if (isNullOrEmpty()) return  null
    val baseUrl = SdkInitializer.requireSdk().config.resolveImageUrl(this)
    // Glide's default headers plus a referer header.
    val headers = LazyHeaders.Builder().addHeader("referer", "app.example").build()
    return GlideUrl(baseUrl, headers)
}
inline fun ViewConfiguration.getHorizontalScrollFactorCompat() = getScaledHorizontalScrollFactor()
inline fun ViewConfiguration.getVerticalScrollFactorCompat() = getScaledVerticalScrollFactor()

/**
 * Appends each element's bookId followed by one space, so ids 3 and 7 give "3 7 " with a trailing
 * space; null or empty input gives "".
 */
fun List<Progress>?.joinNamesWithSpace() : String{
    if (this.isNullOrEmpty()) return  ""
    val sb=StringBuilder()
    this.forEach {
        sb.append(it.bookId).append(" ")
    }
    return sb.toString()
}

/**
 * Shared cache for checkInstantApp; it is valid only while cachedContext equals the application
 * context it was computed for.
 */
@JvmField
var cachedInstantApp: Boolean? = null
@JvmField
var cachedContext: Context? = null

/**
 * Synchronized so that concurrent callers do not interleave reads and writes of the two cache
 * fields.
 */
@Suppress("DEPRECATION")
@Synchronized
fun Context.checkInstantApp(): Boolean {
    val context = applicationContext
    // A cache hit needs both fields set and a matching application context; a different context
    // forces a fresh check.
    if (cachedContext != null && cachedInstantApp != null && cachedContext == context) {
        return cachedInstantApp!!
    }
    // Cleared first so that a stale value is not left paired with a new context while the check
    // runs.
    cachedInstantApp = null
    if (PlatformVersions.isAtLeastO()) {
        cachedInstantApp = context.packageManager.isInstantApp
    } else {
        // Below O, the app is treated as instant only if this runtime class can be loaded through
        // the receiver's class loader.
        try {
            classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime")
            cachedInstantApp = true
        } catch (_: ClassNotFoundException) {
            cachedInstantApp = false
        }
    }
    cachedContext = context
    return cachedInstantApp!!
}

/**
 * Overwrites an existing destination and returns false only on IOException; any other exception
 * propagates to the caller.
 */
fun File.moveFileReplacing(destination: File) = try {
    Files.move(this.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    true
} catch (_: IOException) {
    false
}

/**
 * "000000" 表示黑色
 * "FFFFFF" 表示白色
 */
fun String.parseColorOrDefault(): Int {
    // Every '#' is stripped and then one is prepended, so "FF0000" and "#FF0000" both become
    // "#FF0000"; parseColor accepts six or eight hex digits.
    return try {
        if (isEmpty()) {
          return Color.TRANSPARENT
        }else{
            // 解析十六进制颜色字符串为颜色值
            Color.parseColor("#${this.replace("#","")}")
        }
    } catch (e: Exception) {
        // 如果解析失败，打印错误信息并输出日志，然后返回透明色
        e.printStackTrace()
        SdkInitializer.requireSdk().logger.e(AndroidUtils.buildCallerTag(), e)
        Color.TRANSPARENT
    }
}


fun Context.registerReceiverCompat(
    receiver: BroadcastReceiver?,
    filter: IntentFilter?,
    broadcastPermission: String?
): Intent? {
    // Not exported, so only broadcasts from this app reach the receiver; the return value is a
    // matching sticky intent, or null.
    return this.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_NOT_EXPORTED)
}

fun Context.registerExportedReceiver(
    receiver: BroadcastReceiver?,
    filter: IntentFilter?,
    broadcastPermission: String?
): Intent? {
    // Same call as registerReceiverCompat, except that the receiver is exported and can get
    // broadcasts from other apps.
    return this.registerReceiver(receiver, filter, broadcastPermission, null, Context.RECEIVER_EXPORTED)
}
fun MenuItem.setAlphabeticShortcutCompat(c: Char, i: Int) {
    setAlphabeticShortcut(c, i)
}
