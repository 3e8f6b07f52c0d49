/*
 * Configures the dialog window that hosts a panel view, when invoked. It walks up the view's
 * parent chain to the first ancestor of type w3.u_2 and takes the window from it. It then
 * stretches that window to match its parent in both directions, colors the status and navigation
 * bars from the palette, and passes the window to a system bar controller chosen by SDK level. The
 * window size is read before and after these steps so the debug log can show their effect. If no
 * such ancestor exists, nothing is changed and a warning is logged.
 */
package app.tts2

import android.content.res.Configuration
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.core.view.SoftwareKeyboardControllerCompat
import app.insets.Api26WindowBarController
import app.insets.Api30WindowBarController
import app.insets.Api35WindowBarController
import app.insets.LegacyWindowBarController
import app.render.ViewBounds
import app.util9.SystemBarInsets
import com.bumptech.glide.e_2
import io.sentry.android.core.AppLog

/**
 * 配置播放面板所在的 Dialog 窗口：铺满布局，并设置系统栏颜色与外观。
 */
internal class SheetWindowConfigurer(
    private val view: View,
    private val state: PlayerPalette,
    private val sheetType: TtsPanelSection,
    private val isTablet: Boolean,
    private val configuration: Configuration,
    private val fullHeight: Boolean
) : () -> Unit {
    override fun invoke() {
        // Stays null unless the walk below finds a matching ancestor; in that case control falls
        // through to the warning at the end.
        var dialogWindowProvider: w3.u_2? = null
        var nextParent = view.parent
        while (nextParent != null) {
            if (nextParent is w3.u_2) {
                dialogWindowProvider = nextParent
                break
            }
            // A parent that is not a View ends the walk, because the safe cast yields null.
            nextParent = (nextParent as? View)?.parent
        }
        if (dialogWindowProvider != null) {
            val window = (dialogWindowProvider as w3.s).i
            // Captured before setLayout changes the window attributes, so the log can compare the
            // dialog size before and after.
            val beforeWidth = window.attributes.width
            val beforeHeight = window.attributes.height

            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            window.statusBarColor = ViewBounds.resolveColor(state.screenBackgroundColor)
            // The navigation bar color comes from the sheet background, while the status bar above
            // uses the screen background.
            window.navigationBarColor = SystemBarInsets.resolveNavigationBarColor(
                context = view.context,
                bottomPanelColor = ViewBounds.resolveColor(state.sheetBackgroundColor)
            )

            // 按系统版本选择系统栏外观控制器
            val keyboardController = SoftwareKeyboardControllerCompat(view)
            val sdkInt = Build.VERSION.SDK_INT
            // Thresholds are checked from highest down and the first match wins, so SDK 33 gets
            // the API 30 controller and anything below 26 gets the legacy one.
            val windowBarController: e_2 = when {
                sdkInt >= 35 -> Api35WindowBarController(window, keyboardController)
                sdkInt >= 30 -> Api30WindowBarController(window, keyboardController)
                sdkInt >= 26 -> Api26WindowBarController(window, keyboardController)
                else -> LegacyWindowBarController(window, keyboardController)
            }
            windowBarController.b0(fullHeight)
            windowBarController.a0(fullHeight)

            val afterWidth = window.attributes.width
            val afterHeight = window.attributes.height
            Log.d(
                "TtsFullPlayerUi",
                "configureSheetWindow: type=$sheetType, isTablet=$isTablet, " +
                    "orientation=${configuration.orientation}, " +
                    "screen=${configuration.screenWidthDp}x${configuration.screenHeightDp}, " +
                    "host=${view.rootView.width}x${view.rootView.height}, " +
                    "dialogBefore=${beforeWidth}x${beforeHeight}, " +
                    "dialogAfter=${afterWidth}x${afterHeight}, " +
                    "decor=${window.decorView.width}x${window.decorView.height}"
            )
            // Returning here leaves the warning below only for the case where no provider was
            // found.
            return
        }

        AppLog.warn(
            "TtsFullPlayerUi",
            "configureSheetWindow: 未找到 DialogWindowProvider, " +
                "parent=${view.parent?.javaClass?.name}, root=${view.rootView.javaClass.name}"
        )
    }
}
