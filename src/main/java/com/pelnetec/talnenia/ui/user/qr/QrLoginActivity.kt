/*
 * Runs a QR login screen whose state lives in QrLoginViewModel.state, which survives configuration
 * changes. Changes made through updateState also restyle the system bars, because computeBarStyle
 * reads the current state and theme. onCreate moves an Initial state to Scanning or asks for the
 * camera permission. onPause and onResume release and reopen the camera through the scanner handed
 * back by QrLoginScreen. confirmLogin shows Confirm and runs the login task off the main thread.
 * onDestroy turns in-flight states into an error on a configuration change and clears the session
 * on a real finish.
 */
package com.pelnetec.talnenia.ui.user.qr

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import auth.QrLoginSession
import com.pelnetec.talnenia.R
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.TtsConfig as ThemeManager
import app.entity.QrErrorCode as DefaultSupplier
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.qrlogin.CameraPreviewView
import app.qrlogin.Confirm
import app.qrlogin.ConfirmRequest
import app.qrlogin.ErrorResult
import app.qrlogin.Initial
import app.qrlogin.PermissionDenied
import app.qrlogin.PermissionResult
import app.qrlogin.Processing
import app.qrlogin.ProfileSuccessResult
import app.qrlogin.QrLoginViewModel
import app.qrlogin.QrLoginScreen
import app.qrlogin.Scanning
import app.qrlogin.StatusBarAppearance
import kotlinx.coroutines.Job as SafeCall
import app.util9.AppUtil as DeviceInfo
import app.util9.SystemBarInsets

class QrLoginActivity : BaseActivity() {

    /**
     * Cancelled in onDestroy together with stateJob.
     */
    private var timeoutJob: SafeCall? = null
    /**
     * Resolved lazily, so the provider is first reached after the activity exists; because the
     * model outlives recreation, state.value may already be past Initial when onCreate runs.
     */
    internal val viewModel: QrLoginViewModel by lazy {
        ViewModelProvider(this)[QrLoginViewModel::class.java]
    }

    private var stateJob: SafeCall? = null

    /**
     * Compose state read inside setContent, so writing it recomposes QrLoginScreen with the new
     * value.
     */
    private val isPaused = mutableStateOf(false)
    val isLoading = mutableStateOf(false)

    private var permissionRequested = false
    /**
     * Registered as a field initializer because the launcher must exist before the activity
     * starts; a denial passes true when shouldShowRequestPermissionRationale is false, as Android
     * reports once it will no longer show a rationale.
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission(),
    ) { granted ->
        if (granted) updateState(Scanning) else updateState(PermissionDenied(!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)))
    }
    
    /**
     * Set by the screen's onScannerReady callback and cleared in onDestroy; the null-safe calls in
     * onPause and onResume tolerate a scanner that is not yet set.
     */
    internal var scanner: CameraPreviewView? = null

    /** The login attempt of the code scanned last (ReferenceDispatcher kind 4 sets it). */
    var scanSession: support.LoginAttempt? = null

    /**
     * Black whenever the bar style has a dark background, otherwise the white color resource.
     */
    override fun getStatusBarColor(): Int =
        when {
            computeBarStyle().darkBackground -> Color.BLACK
            else -> getColor(R.color.white)
        }

    override val isLightTheme: Boolean get() =
        computeBarStyle().darkIcons

    override val isReaderScreen: Boolean get() = true

    /**
     * Example: Scanning under a light theme gives darkBackground true and darkIcons false;
     * ErrorResult under a light theme gives false and true; under a dark theme every state gives a
     * dark background. The two fields are always opposite.
     */
    private fun computeBarStyle(): StatusBarAppearance {
        val state = viewModel.state.value
        val isLight = ThemeManager.isLightTheme()

        val darkBackground =
            state == Processing ||
                    state == Initial ||
                    state == Scanning ||
                    !isLight

        return StatusBarAppearance(
            darkBackground,
            !darkBackground,
        )
    }

    private fun applySystemBarStyle() {
        val color = getStatusBarColor()
        val darkIcons = computeBarStyle().darkIcons

        window.decorView.setBackgroundColor(color)

        // On Android 15 and later both bars are transparent and the decor background set above
        // shows through; older versions color the bars directly through immersionBar.
        if (DeviceInfo.isAndroid15OrLater()) {
            SystemBarInsets.applyDefaultSystemBarColors(this, color)
            SystemBarInsets.setSystemBarColors(this, Color.TRANSPARENT, Color.TRANSPARENT, darkIcons, darkIcons)
        } else {
            val bar = immersionBar
            bar.statusBarColorInt(color)
            bar.navigationBarColorInt(
                SystemBarInsets.resolveNavigationBarColor(this, color))
            bar.statusBarDarkFont(darkIcons)
            bar.navigationBarDarkIcon(darkIcons, 0.0f)
            bar.init()
        }

        // Runs in both branches, so the light status bar flag always matches darkIcons.
        WindowInsetsControllerCompat(
            window,
            window.decorView,
        ).isAppearanceLightStatusBars = darkIcons
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When redirectIfRestricted reports true, nothing is set up: no content, no bar style and
        // no permission request.
        if (redirectIfRestricted()) return

        applySystemBarStyle()

        setContentView(
            ComposeView(this).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    QrLoginScreen(
                        viewModel = viewModel,
                        isPaused = isPaused.value,
                        isLoading = isLoading.value,
                        onScannerReady = { scanner = it },
                        onResetScanner = {
                            this@QrLoginActivity.updateState(Scanning)
                        },
                        onCancelConfirm = { finish() },
                        onClose = { finish() },
                    )
                }
            },
        )

        SystemBarInsets.applyStatusBarPadding(findViewById(android.R.id.content))

        // Only an Initial state starts the camera flow, so a recreated activity whose model
        // already holds Scanning or PermissionDenied neither asks again nor resets.
        if (viewModel.state.value == Initial) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED
            ) {
                updateState(Scanning)
            } else {
                permissionRequested = true
                permissionLauncher.launch(Manifest.permission.CAMERA)
            }
        }
        
        // A recreated activity that finds a finished profile result closes itself one second later
        // with RESULT_OK; lifecycleScope cancels this if the activity is destroyed first.
        if (viewModel.state.value is ProfileSuccessResult) {
            lifecycleScope
                .launch(ErrorReporter2.errorCollector) {
                    delay(1000)
                    setResult(RESULT_OK)
                    finish()
                }
        }
    }

    override fun onDestroy() {
        stateJob?.cancel()
        timeoutJob?.cancel()
        scanner = null
        // On a configuration change the model survives, so Processing and ConfirmRequest are
        // replaced by a NETWORK_UNKNOWN error with the session dropped; the new activity then
        // shows that error.
        if (isChangingConfigurations) {
            if (viewModel.state.value == Processing ||
                viewModel.state.value is ConfirmRequest
            ) {
                viewModel.currentSession = null
                viewModel.state.value =
                    ErrorResult(
                        DefaultSupplier.NETWORK_UNKNOWN,
                    )
            }
        } else {
            setSession(null)
        }
        super.onDestroy()
    }

    override fun onPause() {
        // Stops the preview and frees the camera while paused; onResume reopens it after its state
        // checks.
        scanner?.previewRunning = false
        scanner?.releaseCamera()
        isPaused.value = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        applySystemBarStyle()

        // The permission may be granted in the system settings while the user is away, so
        // returning from PermissionDenied with the camera allowed goes straight to Scanning.
        if (viewModel.state.value is PermissionDenied &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            == PackageManager.PERMISSION_GRANTED
        ) {
            updateState(Scanning)
        }

        // Confirm is checked again on every resume: a missing session, or one whose
        // tertiary.isCurrent() is false, drops the session and shows AUTH_REQUIRED.
        if (viewModel.state.value is Confirm) {
            val session = viewModel.currentSession
            if (session == null || !session.tertiary.isCurrent()) {
                setSession(null)
                updateState(
                    ErrorResult(
                        DefaultSupplier.AUTH_REQUIRED,
                    ),
                )
            }
        }
        scanner?.previewRunning = true
        scanner?.openCamera()
    }

    private fun setSession(session: QrLoginSession?) {
        viewModel.currentSession = session
    }

    /** The user confirms the scanned login: the screen shows Confirm while QrLoginTask kind 14 sends it. */
    internal fun confirmLogin(profile: app.qrlogin.QrAccountProfile) {
        // With no scanned attempt the call does nothing and the state is left unchanged.
        val attempt = scanSession ?: return
        updateState(Confirm(profile))
        // Launched in lifecycleScope on the IO dispatcher, so the task is cancelled if the
        // activity is destroyed.
        lifecycleScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            login.QrLoginTask("", attempt, this@QrLoginActivity, null, 14).invoke(this)
        }
    }

    /**
     * Writes the shared view model state first, then restyles the bars, because computeBarStyle
     * reads the value just written.
     */
    fun updateState(newState: PermissionResult) {
        viewModel.state.value = newState
        applySystemBarStyle()
    }

}
