/*
 * Base screen for the login and registration flow. On create it either returns early when
 * redirectIfRestricted reports true, or attaches an auth-entry tracker and paints the system bars.
 * Between onStart and onStop, authListener is registered with CftManager and keeps AppUtil.offline
 * current. Each resume repaints the bars and calls the subclass's refreshContent. A login-success
 * event on the bus closes the screen with RESULT_OK.
 */
package app.login

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import analytics.AuthScreen
import app.event.LoginEvent as LoginSucceededEvent
import app.tts4.BaseActivity
import app.tts4.TtsConfig
import app.util9.CftManager
import app.util9.ConnectionState
import app.util9.AppUtil
import app.util9.NetworkEvent
import app.util9.SystemBarInsets
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer

abstract class AuthBaseActivity : BaseActivity() {

    // CONNECTED (through the proxy) and DIRECT both count as online.
    val authListener: (ConnectionState) -> Unit = { state ->
        onStatusChanged(state == ConnectionState.DIRECT || state == ConnectionState.CONNECTED)
    }

    override fun getStatusBarColor(): Int {
            // resolveAttribute follows references, so data ends up holding the resolved colour
            // int; check throws IllegalStateException when the theme does not define the
            // attribute.
            val typedValue = TypedValue()
            val resolved = theme.resolveAttribute(R.attr.theme_wd_bg_surface, typedValue, true)
            check(resolved)
            return typedValue.data
        }

    /**
     * Every subclass reports true, and the property is final so no subclass can change that.
     */
    final override val isReaderScreen: Boolean
        get() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, tracker and bar setup are skipped.
        if (redirectIfRestricted()) return
        // The screen type comes from the runtime class: RegisterEntryActivity reports Register and
        // every other subclass reports Login.
        AuthEntryTracker.attachAuthObserver(
            this,
            when (this) {
                is RegisterEntryActivity -> AuthScreen.Register
                else -> AuthScreen.Login
            },
        )
        applyStatusBarColor()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEntryLoginSucceeded(event: LoginSucceededEvent) {
        // The result is set before finish so the caller that started this screen receives
        // RESULT_OK.
        setResult(RESULT_OK)
        finish()
    }

    abstract fun refreshContent()

    final override fun onResume() {
        super.onResume()
        // A screen that is already closing, for example after a login success, neither repaints
        // its bars nor refreshes.
        if (isFinishing) return
        applyStatusBarColor()
        refreshContent()
    }

    final override fun onStart() {
        super.onStart()
        if (isFinishing) return
        // The listener is added before the check is requested, so a state reported for this
        // request can reach it.
        CftManager.listeners.add(authListener)
        CftManager.requestCheck(NetworkEvent.AUTH_ENTRY)
    }

    final override fun onStop() {
        // Removal mirrors onStart, so a stopped screen no longer writes the offline flag.
        CftManager.listeners.remove(authListener)
        super.onStop()
    }

    fun applyStatusBarColor() {
        val surfaceColor = getStatusBarColor()
        val isLight = TtsConfig.isLightTheme()
        // The decor background uses the surface colour, so the area behind transparent system bars
        // matches the screen.
        window.decorView.setBackgroundColor(surfaceColor)
        // On Android 15 and later both bars become transparent, with dark icons when the theme is
        // light. The return keeps the older immersionBar path from also running.
        if (AppUtil.isAndroid15OrLater()) {
            SystemBarInsets.applyDefaultSystemBarColors(this, surfaceColor)
            SystemBarInsets.setSystemBarColors(
                this,
                Color.TRANSPARENT,
                Color.TRANSPARENT,
                isLight,
                isLight,
            )
            return
        }
        val immersionBar = immersionBar
        immersionBar.statusBarColorInt(surfaceColor)
        // The navigation bar colour is derived from the surface colour, not copied from it.
        immersionBar.navigationBarColorInt(SystemBarInsets.resolveNavigationBarColor(this, surfaceColor))
        immersionBar.statusBarDarkFont(isLight)
        immersionBar.navigationBarDarkIcon(isLight, 0f)
        // init applies the values configured above, so it has to come last.
        immersionBar.init()
    }

    @OptIn(ExperimentalComposeUiApi::class)
    fun setComposeContent(content: @Composable () -> Unit) {
        val composeView = ComposeView(this)
        val overlayRoot = window.decorView
        // The recomposer follows the activity lifecycle, so composition pauses and stops along
        // with the screen.
        composeView.setParentCompositionContext(overlayRoot.createLifecycleAwareWindowRecomposer(lifecycle = lifecycle))
        composeView.setViewCompositionStrategy(ViewCompositionStrategy.Default)
        composeView.setContent(content)
        // This replaces any earlier content view. The status-bar padding then goes on the
        // android.R.id.content frame that wraps the ComposeView.
        setContentView(composeView)
        val contentView = findViewById<View>(android.R.id.content)
        SystemBarInsets.applyStatusBarPadding(contentView)
    }

    private fun onStatusChanged(isOnline: Boolean) {
        // Stored inverted: isOnline true sets offline to false.
        AppUtil.offline = !isOnline
    }
}
