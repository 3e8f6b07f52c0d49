package app.qrlogin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import app.tts4.TtsConfig
import com.bumptech.glide.Glide
import com.pelnetec.talnenia.ui.user.qr.QrLoginActivity

/** The actions [loginStateContent] binds to its buttons and views. */
internal class QrScreenCallbacks(
    val close: () -> Unit,
    val secondary: () -> Unit,
    val cameraView: (Context) -> View,
    val loadAvatar: (ImageView, QrAccountProfile) -> Unit,
    val confirm: () -> Unit,
    val retry: () -> Unit,
)

/**
 * The QR login screen: the state of [viewModel] drawn by [loginStateContent]. [isPaused] is the torch
 * state the activity keeps (reset when the camera is released) and [isLoading] whether the open camera
 * has a torch (the toggle is shown only then). Confirming moves a ConfirmRequest to Confirm and sends it; a permanent
 * permission refusal's button opens the app's system settings, other retries call [onResetScanner].
 */
@Composable
internal fun QrLoginScreen(
    viewModel: QrLoginViewModel,
    isPaused: Boolean,
    isLoading: Boolean,
    onScannerReady: (CameraPreviewView) -> Unit,
    onResetScanner: () -> Unit,
    onCancelConfirm: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val state = viewModel.state.value as PermissionResult
    var torchOn by remember { mutableStateOf(isPaused) }
    // The activity's value wins whenever it changes (the torch goes off with the camera).
    LaunchedEffect(isPaused) { torchOn = isPaused }
    val callbacks = QrScreenCallbacks(
        close = { if (state is ConfirmRequest) onCancelConfirm() else onClose() },
        secondary = {
            val scanner = (context as QrLoginActivity).scanner
            if (scanner != null && scanner.setTorch(!torchOn)) torchOn = !torchOn
        },
        cameraView = { ctx ->
            val preview = QrLoginCallback(context as QrLoginActivity, 0).invoke(ctx) as CameraPreviewView
            onScannerReady(preview)
            preview
        },
        loadAvatar = { view, profile -> Glide.with(view).load(profile.avatarUrl).circleCrop().into(view) },
        confirm = { if (state is ConfirmRequest) (context as QrLoginActivity).confirmLogin(state.profile) },
        retry = {
            if (state is PermissionDenied && state.permanent) {
                context.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
                )
            } else {
                onResetScanner()
            }
        },
    )
    loginStateContent(state, torchOn, isLoading, TtsConfig.isLightTheme(), callbacks)
}
