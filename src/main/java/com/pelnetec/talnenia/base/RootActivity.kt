/*
 * Base activity that sets up the app locale, the theme and the system-bar colours for every
 * screen, and tracks foreground visits for analytics. The companion fields are shared by all
 * instances. onStart opens a visit only when none is open. onStop closes it and logs its length
 * once AppUtil reports the app has left the foreground. Each instance registers with EventBus in
 * onCreate and unregisters in onDestroy, so it can restart itself when a ThemeChangeEvent arrives.
 * Touches that reach the activity while a view has focus hide the soft keyboard.
 */
package com.pelnetec.talnenia.base

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager

import com.ralterix.lib.base.BaseActivity
import analytics.Analytics
import app.event.ThemeChangeEvent
import app.tts4.TtsConfig
import app.util9.AppUtil
import app.util9.CftManager
import app.util9.NetworkEvent
import com.gyf.immersionbar.ImmersionBar
import com.pelnetec.talnenia.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import org.greenrobot.eventbus.ThreadMode

open class RootActivity : BaseActivity(), CoroutineScope {

    companion object {
        /**
         * Shared by every subclass, so moving between screens does not log a new enter event. Only
         * leaving the whole app resets it.
         */
        private var isForeground: Boolean = false
        /**
         * Stays true only until the first onStart, so the FOREGROUND check is skipped on launch
         * and runs on later returns.
         */
        private var isFirstLaunch = true
        /**
         * Seconds since the epoch. -1 means unset: onCreate fills it only while it is negative,
         * and onStart overwrites it on each return to the foreground.
         */
        private var startTimeSeconds = -1L
    }

    /**
     * Backs the CoroutineScope implementation, so coroutines launched from this activity run on
     * the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    open lateinit var immersionBar : ImmersionBar

    open fun skipsThemeSetup(): Boolean = false
    open fun skipsImmersionBar(): Boolean = false

    /** Whether the screen draws behind the system bars (BookContentsActivity's full-screen panel). */
    open fun isEdgeToEdge(): Boolean = false

    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun doChangeThemeEvent(event: ThemeChangeEvent) {
        // A day/night change restarts the activity with its own intent. The transition overrides
        // before finish and before startActivity suppress both the exit and the enter animation.
        // Other theme changes use a plain recreate().
        if (event.dayNightChanged) {
            //  無動畫設定當切換深淺色模式時
            overridePendingTransition(0, 0)
            this.intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            finish()
            overridePendingTransition(0, 0)
            startActivity(intent)
        } else
            recreate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppUtil.applyAppLocale(this)

        // setTheme must run before any content view is inflated, or the theme does not apply.
        if (!skipsThemeSetup())
            setTheme(TtsConfig.getThemeResId())

        setGestureEnabled(false)
        if (isEdgeToEdge()) androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false)

        immersionBar = ImmersionBar.with(this)
            .autoDarkModeEnable(true)
            .fitsSystemWindows(false)
            .autoNavigationBarDarkModeEnable(true)

        // A dark theme gets light status-bar icons on dark bars, and a light theme gets dark icons
        // on white bars. init() applies the chosen settings.
        if (!skipsImmersionBar()) {
            if (!TtsConfig.isLightTheme()) { //判斷是否暗黑模式
                immersionBar
                    .statusBarDarkFont(false) // 亮色狀態列
                    .statusBarColor(R.color.color_dark_1E1E1E)
                    .navigationBarColor(R.color.color_dark_1E1E1E)
                    .navigationBarDarkIcon(false)
            } else {
                immersionBar
                    .statusBarDarkFont(true)
                    .statusBarColor(R.color.white)
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)
            }
            immersionBar.init()
        }

        if (startTimeSeconds < 0)
            startTimeSeconds = System.currentTimeMillis() / 1000
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is paired with the register(this) call in onCreate, so both run once per instance.
        EventBus.getDefault().unregister(this)
    }

    override fun onStart() {
        if (!isForeground) {
            isForeground = true
            startTimeSeconds = System.currentTimeMillis() / 1000
            Analytics.logEvent("V1_App_Enter_Foreground")
            if (!isFirstLaunch) {
                CftManager.requestCheck(NetworkEvent.FOREGROUND)
            }
            isFirstLaunch = false
        }
        AppUtil.applyAppLocale(this)
        super.onStart()
    }

    override fun onStop() {
        // Example: a visit that starts at 1000 s and stops at 1090 s logs a Duration of "90".
        if (!AppUtil.isAppInForeground()) {
            isForeground = false
            val duration = ((System.currentTimeMillis() / 1000) - startTimeSeconds).toString()
            Analytics.logEvent("V1_App_Use_Duration", "Duration", duration)
        }
        super.onStop()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // The result of hideSoftInputFromWindow is returned instead of the superclass result, so
        // the touch counts as handled only when the keyboard was actually hidden.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            return inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        } else
            return super.onTouchEvent(event)
    }
}
