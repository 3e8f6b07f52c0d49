/*
 * Adjusts Stripe SDK activities as they are created, and does all of its work in
 * onActivityCreated; every other lifecycle callback is empty. Any activity under the
 * com.stripe.android package gets hardware acceleration. On Android versions above API 34, the
 * five listed activities also get immersive mode and system bar colours through SystemBarInsets,
 * and the outcome is logged through Logger2.
 */
package app.util9

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import app.tts4.TtsConfig
import com.pelnetec.talnenia.R
import v9.Logger2

/**
 * verboseLogging selects the multi-line success log, which includes the theme and the colour
 * value.
 */
class StripeEdgeToEdgeCallbacks(val verboseLogging: Boolean) : Application.ActivityLifecycleCallbacks {

    companion object {
        /**
         * These exact class names are matched for the edge-to-edge step; unlike the hardware
         * acceleration check, a package prefix is not enough.
         */
        val stripeActivityNames = setOf(
            "com.stripe.android.view.PaymentAuthWebViewActivity",
            "com.stripe.android.payments.StripeBrowserLauncherActivity",
            "com.stripe.android.payments.paymentlauncher.PaymentLauncherConfirmationActivity",
            "com.stripe.android.googlepaylauncher.GooglePayLauncherActivity",
            "com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncherActivity"
        )
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val className = activity.javaClass.name
        if (className.startsWith("com.stripe.android.")) {
            activity.window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
            )
        }
        // UPSIDE_DOWN_CAKE is API 34, so this branch runs only from API 35 onward.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.UPSIDE_DOWN_CAKE && stripeActivityNames.contains(
                className
            )
        ) {
            Logger2.debug(
                "StripeActivityAdapter",
                "Adapting Stripe activity: $className"
            )
            // Any exception from the bar setup is caught and logged with its message, so activity
            // creation continues.
            try {
                SystemBarInsets.applyImmersiveMode(activity)

                val isLightTheme = TtsConfig.isLightTheme()

                val statusBarColor = activity.getColor(R.color.stripe_toolbar_color_default)
                SystemBarInsets.applySystemBarColors(activity, statusBarColor, true, true, true)
                // This runs after applySystemBarColors and passes transparent colours, with
                // light-bar flags taken from the app theme.
                SystemBarInsets.setSystemBarColors(
                    activity,
                    statusBarColor = android.graphics.Color.TRANSPARENT,
                    navigationBarColor = android.graphics.Color.TRANSPARENT,
                    lightStatusBars = isLightTheme,
                    lightNavigationBars = isLightTheme
                )
                if (verboseLogging) {
                    // toHexString prints the int as unsigned hex, so opaque white shows as
                    // "ffffffff".
                    val hexStatus = Integer.toHexString(statusBarColor)
                    Logger2.debug(
                        "StripeActivityAdapter",
                        """
                    |Applied edge-to-edge for: ${activity.javaClass.simpleName}
                    |Theme: ${if (isLightTheme) "Light" else "Dark"}
                    |StatusBar Color: $hexStatus
                    """.trimMargin()
                    )
                } else {
                    Logger2.debug(
                        "StripeActivityAdapter",
                        "Successfully applied edge-to-edge for: ${activity.javaClass.simpleName}"
                    )
                }
            } catch (e: Exception) {
                Logger2.error(
                    "StripeActivityAdapter",
                    "Failed to apply edge-to-edge for Stripe activity: ${activity.javaClass.simpleName}",
                    e.message
                )
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
