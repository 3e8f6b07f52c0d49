package app.compat

import ad.PostDrawAction
import android.animation.Animator
import android.animation.AnimatorSet
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.SparseArray
import android.view.MenuItem
import android.view.PixelCopy
import android.view.View
import android.view.ViewConfiguration
import android.view.Window
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import android.webkit.WebView
import app.constants.ColorOption
import app.image.ImageUrlResolver
import app.platform.PlatformVersions
import app.tts4.SdkInitializer
import app.util11.Book
import app.util11.HeaderBuilder
import app.util11.HeaderSet
import app.util11.Referer
import com.pelnetec.talnenia.base.APP
import entity.store.serializers.Progress
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.core.BuildInfoProvider
import io.sentry.android.core.g0_2
import io.sentry.android.core.internal.util.h_2
import io.sentry.util.thread.IMainThreadChecker
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import v1.AutofillValueWrapper
import v1.TtsConfig
import v9.Logger2

/** Top-level functions of AndroidUtils.kt that nothing in the app calls; moved out unchanged: they copy Sentry's
 * screenshot, androidx.core's configuration and Compose's autofill internals and need classes that exist nowhere
 * (IMainThreadChecker, g0_2, h_2, PostDrawAction, AutofillValueWrapper, TtsConfig, uiConfig). */

/**
 * Returns null, never throws, when the activity is finishing or destroyed, any of window, decor
 * view or root view is null, either dimension is zero, the copy times out or anything fails.
 */
public fun takeActivityScreenshot(activity: Activity, activityThreadChecker: IMainThreadChecker, logger: ILogger, options: BuildInfoProvider): Bitmap? {
    if (!activity.isFinishing && !activity.isDestroyed) {
        var window: Window? = activity.window
        if (window == null) {
            logger.log(SentryLevel.DEBUG, "Activity window is null, not taking screenshot.")
            return null
        } else {
            var view: View? = window.peekDecorView()
            if (view == null) {
                logger.log(SentryLevel.DEBUG, "DecorView is null, not taking screenshot.")
                return null
            } else {
                view = view.rootView
                if (view == null) {
                    logger.log(SentryLevel.DEBUG, "Root view is null, not taking screenshot.")
                    return null
                } else if (view.width > 0 && view.height > 0) {
                    try {
                        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                        val latch = CountDownLatch(1)
                        var didComplete = false
                        // On API 26 and above, PixelCopy reads the window's rendered surface. Its
                        // callback goes to a private HandlerThread, so waiting on the latch here
                        // does not block the thread that delivers the result.
                        if (Build.VERSION.SDK_INT >= 26) {
                            val ht = HandlerThread("SentryScreenshot")
                            ht.start()

                            try {
                                val handler = Handler(ht.looper)
                                val copyResult = AtomicBoolean(false)
                                PixelCopy.request(window, bitmap, h_2(0, copyResult, latch), handler)
                                // Counts as done only if the latch is released within 1000 ms and
                                // copyResult reads true. A timeout leaves didComplete false, and
                                // the bitmap is dropped.
                                didComplete = latch.await(1000L, TimeUnit.MILLISECONDS) && copyResult.get()
                            } catch (e: Throwable) {
                                logger.log(SentryLevel.ERROR, "Taking screenshot using PixelCopy failed.", e)
                            } finally {
                                // Quitting in finally ends the thread after a success, a timeout
                                // or an exception alike.
                                ht.quit()
                            }

                            if (didComplete) return bitmap
                        } else {
                            val canvas = Canvas(bitmap)
                            // Views must be drawn on the main thread. Off it, the draw is posted
                            // to the UI thread and this thread waits on the latch.
                            if (activityThreadChecker.isMainThread()) {
                                view.draw(canvas)
                                latch.countDown()
                            } else {
                                activity.runOnUiThread(PostDrawAction(view, canvas, logger, latch, 6))
                            }

                            // If the draw has not finished within 1000 ms, null is returned and
                            // the partly drawn bitmap is discarded.
                            if (latch.await(1000L, TimeUnit.MILLISECONDS)) return bitmap
                        }

                        return null
                    } catch (e: Throwable) {
                        logger.log(SentryLevel.ERROR, "Taking screenshot failed.", e)
                        return null
                    }
                } else {
                    logger.log(SentryLevel.DEBUG, "View's width and height is zeroed, not taking screenshot.")
                    return null
                }
            }
        }
    } else {
        logger.log(SentryLevel.DEBUG, "Activity isn't valid, not taking screenshot.")
        return null
    }
}

/**
 * AutofillValue exists only from API 26, so older versions get null.
 */
public fun createToggleAutofillValue(isToggled: Boolean): AutofillValueWrapper? {
    return if (Build.VERSION.SDK_INT >= 26) AutofillValueWrapper(AutofillValue.forToggle(isToggled)) else null
}

public fun createTextAutofillValue(value: CharSequence): AutofillValueWrapper? {
    return if (Build.VERSION.SDK_INT >= 26) AutofillValueWrapper(AutofillValue.forText(value)) else null
}

/**
 * Copies the bits masked by 3 and by 0xc from [newConfig] into [delta] where they differ from this configuration.
 */
fun Configuration.mergeScreenLayoutFlags(newConfig:Configuration, delta:Configuration) {
    // Bits are only ORed into delta, never cleared. For example, original size bits 1 and new size
    // bits 2 give delta |= 2.
    val originalSizeBits: Int = g0_2.g(this) and 3
    val newSizeBits: Int = g0_2.g(newConfig) and 3
    if (originalSizeBits != newSizeBits) {
        g0_2.j(delta, g0_2.g(delta) or newSizeBits)
    }

    val originalLongBits:Int = g0_2.g(this) and 0xc
    val newLongBits:Int = g0_2.g(newConfig) and 0xc
    if (originalLongBits != newLongBits) {
        g0_2.j(delta, g0_2.g(delta) or newLongBits)
    }
}

fun myThemeColor(type:ColorOption, darkMode:Boolean) : Int{
    return SdkInitializer.requireSdk().uiConfig.getThemeColor(type,darkMode).parseColorOrDefault()
}

fun TtsConfig.fillAutofillValues(value:SparseArray<Any?>){
    this.let { dataset->
        if (dataset.body.values.isNotEmpty()){
            for (index in 0 until value.size()){
                val autofillId = value.keyAt(index)
                val autofillValue: AutofillValue = value.get(autofillId) as AutofillValue
                if (autofillValue.isText) {
                    autofillValue.textValue.toString()
                    val currentValue: Any? = dataset.body.values[autofillId]
                    if (currentValue != null) throw ClassCastException()
                } else if (autofillValue.isDate) {
                    throw NotImplementedError(
                        "An operation is not implemented: b/138604541: Add onFill() callback for date"
                    )
                } else if (autofillValue.isList) {
                    throw NotImplementedError(
                        "An operation is not implemented: b/138604541: Add onFill() callback for list"
                    )
                } else if (autofillValue.isToggle) {
                    throw NotImplementedError(
                        "An operation is not implemented: b/138604541:  Add onFill() callback for toggle"
                    )
                }
            }
        }
    }
}
