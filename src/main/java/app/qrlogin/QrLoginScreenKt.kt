/*
 * Compose screens for a QR login flow, plus one helper that rotates the luma plane of an NV21
 * camera frame. loginStateContent is the entry point: it picks colors from the state and two
 * flags, draws a top bar, and branches on the state to one of several bodies. Those bodies are the
 * camera preview with its corner overlay, a confirm page with a spinner while confirming, a
 * success page, or a centered error with a retry-style button. Every user action goes through the
 * QrScreenCallbacks passed in. The smaller composables share titleAndSubtitle for the avatar and
 * name block, errorContent for the error layout, and drawBackground for each white line on the
 * canvases.
 */
package app.qrlogin

import android.widget.ImageView
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.pelnetec.talnenia.R
import app.entity.QrErrorCode
import androidx.compose.ui.semantics.semantics

/**
 * Success layout: the profile block near the top, then a check badge and a faded OK button
 * centered in the space below. onAction is not tied to a click; it is handed to titleAndSubtitle,
 * which uses it to fill the avatar ImageView.
 */
@Composable
internal fun messageWithAction(
    profile: QrAccountProfile,
    titleColor: Color,
    subtitleColor: Color,
    buttonColor: Color,
    onAction: (ImageView, QrAccountProfile) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(Modifier.height(64.dp))
        titleAndSubtitle(profile, titleColor, subtitleColor, onAction)
        // This weight and the one after the button split the leftover height equally, so the badge
        // and button stay vertically centered in whatever space the profile block leaves.
        Spacer(Modifier.weight(1f))
        val badgeModifier = Modifier.size(56.dp).clip(CircleShape).background(buttonColor)
        badgeModifier.semantics { }
        // Two white strokes meet at a shared corner and form a check mark. On the 56dp badge the
        // path runs from (16.8, 28) down to (25.2, 36.4) and then up to (39.2, 21.3) in dp.
        Canvas(badgeModifier) {
            val stroke = 3.dp.toPx()
            val corner = Offset(size.width * 0.45f, size.height * 0.65f)
            drawBackground(stroke, Offset(size.width * 0.3f, size.height * 0.5f), corner)
            drawBackground(stroke, corner, Offset(size.width * 0.7f, size.height * 0.38f))
        }
        Spacer(Modifier.height(20.dp))
        val buttonModifier = Modifier.fillMaxWidth().height(52.dp)
        buttonModifier.semantics { }
        // onClick is empty and enabled is false, so this button only displays OK. The disabled
        // colors decide its look: the brand color at 55% alpha with white text.
        Button(
            onClick = {},
            modifier = buttonModifier,
            enabled = false,
            colors = ButtonDefaults.buttonColors(
                disabledContainerColor = buttonColor.copy(alpha = 0.55f),
                disabledContentColor = Color.White
            )
        ) {
            Text(text = stringResource(android.R.string.ok))
        }
        Spacer(Modifier.weight(1f))
    }
}

/**
 * 需要权限
 */
@Composable
internal fun cameraPermissionText(color: Color) {
    // Fills the whole body area and centers the prompt, which is shown while the state is Initial.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text(text = stringResource(R.string.qr_login_camera_permission), color = color, textAlign = TextAlign.Center)
    }
}

/**
 * Turns a failure code into an error page whose button always reads retry and calls onRetry.
 */
@Composable
internal fun qrLoginError(
    failure: QrErrorCode,
    titleColor: Color,
    subtitleColor: Color,
    buttonColor: Color,
    onRetry: () -> Unit
) {
    // This when is an expression over the enum, so it must cover every constant; adding a
    // QrErrorCode constant will not compile until it gets a title here. EXPIRED and CONFLICT share
    // one title, and so do NETWORK_UNKNOWN and UNKNOWN.
    val titleResId = when (failure) {
        QrErrorCode.INVALID_CODE -> R.string.qr_login_invalid
        QrErrorCode.EXPIRED, QrErrorCode.CONFLICT -> R.string.qr_login_expired
        QrErrorCode.AUTH_REQUIRED -> R.string.qr_login_auth_required
        QrErrorCode.ACCOUNT_UNAVAILABLE -> R.string.qr_login_account_unavailable
        QrErrorCode.CLIENT_DISABLED -> R.string.qr_login_client_disabled
        QrErrorCode.RATE_LIMITED -> R.string.qr_login_rate_limited
        QrErrorCode.NETWORK_UNKNOWN, QrErrorCode.UNKNOWN -> R.string.qr_login_unknown
    }
    // Only EXPIRED and CONFLICT get the second line asking for a web refresh, shown in
    // subtitleColor. Every other code passes null, so errorContent shows the title alone.
    errorContent(
        titleResId,
        R.string.qr_login_retry,
        titleColor,
        buttonColor,
        onRetry,
        if (failure == QrErrorCode.EXPIRED || failure == QrErrorCode.CONFLICT) R.string.qr_login_refresh_web else null,
        subtitleColor
    )
}

/**
 * Centers a title, an optional second line and a full-width button in the available space. When
 * secondaryResId is null, both the second text and its 8dp spacer are skipped. secondaryColor
 * falls back to titleColor.
 */
@Composable
internal fun errorContent(
    titleResId: Int,
    buttonResId: Int,
    titleColor: Color,
    buttonColor: Color,
    onClick: () -> Unit,
    secondaryResId: Int? = null,
    secondaryColor: Color = titleColor
) {
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = stringResource(titleResId), color = titleColor, fontSize = 18.sp, textAlign = TextAlign.Center)
        if (secondaryResId != null) {
            Spacer(Modifier.height(8.dp))
            Text(text = stringResource(secondaryResId), color = secondaryColor, textAlign = TextAlign.Center)
        }
        Spacer(Modifier.height(24.dp))
        val buttonModifier = Modifier.fillMaxWidth().height(52.dp)
        buttonModifier.semantics { }
        Button(onClick, modifier = buttonModifier, colors = ButtonDefaults.buttonColors(containerColor = buttonColor)) {
            Text(text = stringResource(buttonResId), fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Root of the screen. The state picks the title, the body and whether the bar shows the info
 * toggle; isDark only changes that toggle's tint.
 */
@Composable
internal fun loginStateContent(state: PermissionResult, isDark: Boolean, showDivider: Boolean, showSecondary: Boolean, callbacks: QrScreenCallbacks) {
    // Initial, Scanning and Processing count as the scanning phase. Here the background is forced
    // to black and the palette is always dark. For a confirm or result state, the light palette is
    // used only when showSecondary is true; for example, ConfirmRequest with showSecondary false
    // stays dark.
    val isIdle = state == Initial || state == Scanning || state == Processing
    // 扫码阶段始终使用深色配色
    val darkPalette = isIdle || !showSecondary

    val bg = if (isIdle) Color.Black else colorResource(if (darkPalette) R.color.neutral_10_dark else R.color.neutral_10_light)
    val titleColor = colorResource(if (darkPalette) R.color.neutral_01_dark else R.color.neutral_01_light)
    val subtitleColor = colorResource(if (darkPalette) R.color.neutral_03_dark else R.color.neutral_03_light)
    val brandColor = colorResource(R.color.brand_wd)
    val dividerColor = colorResource(if (darkPalette) R.color.neutral_08_dark else R.color.neutral_08_light)

    val rootModifier = Modifier.fillMaxSize().background(bg)
    rootModifier.semantics { }
    Column(modifier = rootModifier) {
        // Top bar with 48dp slots on both sides. The close button fills the left slot, and the
        // right slot holds either the toggle or an empty spacer of the same size, so the weighted
        // title stays centered.
        Row(
            modifier = Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            val closeModifier = Modifier.size(48.dp)
            closeModifier.semantics { }
            IconButton(onClick = callbacks.close, modifier = closeModifier) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = titleColor)
            }
            Text(
                text = stringResource(if (isIdle) R.string.qr_login_scan_title else R.string.qr_login_confirm_title),
                modifier = Modifier.weight(1f),
                color = titleColor,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            // The toggle appears only while actively Scanning and only when showDivider is set. It
            // calls callbacks.secondary and is tinted yellow when isDark, white otherwise.
            if (state == Scanning && showDivider) {
                val toggleModifier = Modifier.size(48.dp)
                toggleModifier.semantics { }
                IconButton(onClick = callbacks.secondary, modifier = toggleModifier) {
                    Icon(Icons.Filled.Info, contentDescription = null, tint = if (isDark) Color.Yellow else Color.White)
                }
            } else {
                Spacer(Modifier.size(48.dp))
            }
        }

        // Body per state. PermissionDenied reuses the camera permission text, and its button label
        // becomes open settings when the denial is permanent. In both cases the button calls
        // callbacks.retry, and only the label differs.
        when (state) {
            Initial -> cameraPermissionText(subtitleColor)
            // Processing keeps the live preview and overlay; only the bottom hint switches from
            // the scan prompt to the in-progress text. callbacks.cameraView is the factory that
            // creates the preview view.
            Scanning, Processing -> {
                Box(modifier = Modifier.fillMaxSize()) {
                    AndroidView(factory = callbacks.cameraView, modifier = Modifier.fillMaxSize())
                    scanOverlay()
                    Text(
                        text = stringResource(if (state == Scanning) R.string.qr_login_scan_hint else R.string.qr_login_scanning),
                        modifier = Modifier.align(Alignment.BottomCenter).padding(horizontal = 20.dp, vertical = 52.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }
            is ConfirmRequest, is Confirm -> {
                // The outer branch only admits ConfirmRequest or Confirm, so the else branch
                // cannot be reached. Both types carry a profile, but it has to be read per type.
                val profile = when (state) {
                    is ConfirmRequest -> state.profile
                    is Confirm -> state.profile
                    else -> error("unreachable")
                }
                // While Confirm is pending, both buttons are disabled and the OK label is replaced
                // by a small white spinner. This blocks a second confirm or a cancel mid-request.
                val confirming = state is Confirm
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(Modifier.height(48.dp))
                    titleAndSubtitle(profile, titleColor, subtitleColor, callbacks.loadAvatar, 20.dp)
                    Spacer(Modifier.height(64.dp))
                    // A 0.5dp full-width rule drawn as a filled Box, using the neutral_07 shade of
                    // the current palette.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(colorResource(if (darkPalette) R.color.neutral_07_dark else R.color.neutral_07_light))
                    )
                    Spacer(Modifier.height(32.dp))
                    val confirmModifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp)
                    confirmModifier.semantics { }
                    Button(
                        onClick = callbacks.confirm,
                        modifier = confirmModifier,
                        enabled = !confirming,
                        colors = ButtonDefaults.buttonColors(containerColor = brandColor)
                    ) {
                        if (confirming) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                        } else {
                            Text(text = stringResource(android.R.string.ok))
                        }
                    }
                    Spacer(Modifier.height(12.dp))
                    val cancelModifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(50.dp)
                    cancelModifier.semantics { }
                    // Cancel shares the close callback with the top bar. It uses the neutral_08
                    // color as its fill and the title color for its text.
                    Button(
                        onClick = callbacks.close,
                        modifier = cancelModifier,
                        enabled = !confirming,
                        colors = ButtonDefaults.buttonColors(containerColor = dividerColor, contentColor = titleColor)
                    ) {
                        Text(text = stringResource(android.R.string.cancel))
                    }
                    Spacer(Modifier.height(32.dp))
                }
            }
            is ProfileSuccessResult -> messageWithAction(state.profile, titleColor, subtitleColor, brandColor, callbacks.loadAvatar)
            is ErrorResult -> qrLoginError(state.failure, titleColor, subtitleColor, brandColor, callbacks.retry)
            is PermissionDenied -> errorContent(R.string.qr_login_camera_permission, if (state.permanent) R.string.qr_login_open_settings else R.string.qr_login_retry, titleColor, brandColor, callbacks.retry)
            // CameraError has no payload, so its page is fixed: camera error text with a retry
            // button.
            CameraError -> errorContent(R.string.qr_login_camera_error, R.string.qr_login_retry, titleColor, brandColor, callbacks.retry)
        }
    }
}

/**
 * Draws four L-shaped corner brackets around a centered 240dp square, marking where the code
 * should sit in the preview.
 */
@Composable
internal fun scanOverlay() {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(240.dp)) {
            val stroke = 4.dp.toPx()
            // Each bracket arm is one sixth of the shorter side, so 40dp on the 240dp canvas.
            val length = size.minDimension / 6
            val right = size.width
            val bottom = size.height
            // Lines are drawn in pairs from each corner: one horizontal arm, one vertical. The
            // order goes top-left, top-right, bottom-left, bottom-right.
            drawBackground(stroke, Offset.Zero, Offset(length, 0f))
            drawBackground(stroke, Offset.Zero, Offset(0f, length))
            drawBackground(stroke, Offset(right, 0f), Offset(right - length, 0f))
            drawBackground(stroke, Offset(right, 0f), Offset(right, length))
            drawBackground(stroke, Offset(0f, bottom), Offset(length, bottom))
            drawBackground(stroke, Offset(0f, bottom), Offset(0f, bottom - length))
            drawBackground(stroke, Offset(right, bottom), Offset(right - length, bottom))
            drawBackground(stroke, Offset(right, bottom), Offset(right, bottom - length))
        }
    }
}

/**
 * 标题
 */
@Composable
internal fun titleAndSubtitle(
    profile: QrAccountProfile,
    titleColor: Color,
    subtitleColor: Color,
    onAvatarClick: (ImageView, QrAccountProfile) -> Unit,
    horizontalPadding: Dp = 0.dp
) {
    // A circular 80dp ImageView with center-crop scaling. The composable never sets an image
    // itself: update passes the view and the profile to onAvatarClick, which is called there and
    // not from any click.
    AndroidView(
        factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
        modifier = Modifier.size(80.dp).clip(CircleShape),
        update = { onAvatarClick(it, profile) }
    )
    Spacer(Modifier.height(16.dp))
    // horizontalPadding pads only the two text lines, not the avatar. The confirm page passes
    // 20dp; other callers keep the 0dp default.
    Text(
        profile.name,
        Modifier.padding(horizontal = horizontalPadding),
        color = titleColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        textAlign = TextAlign.Center
    )
    Spacer(Modifier.height(4.dp))
    Text(
        profile.account,
        Modifier.padding(horizontal = horizontalPadding),
        color = subtitleColor,
        fontSize = 14.sp,
        textAlign = TextAlign.Center
    )
}

/**
 * Draws one white line of the given stroke width between the two points; every stroke on the badge
 * and the scan overlay goes through here.
 */
internal fun DrawScope.drawBackground(strokeWidth: Float, start: Offset, end: Offset) {
    drawLine(Color.White, start, end, strokeWidth)
}

/**
 * Rotates only the luma plane, the first width*height bytes of an NV21 buffer. Any chroma bytes
 * after it are ignored and do not appear in the result.
 */
internal fun rotateNv21Frame(sourceBytes: ByteArray, width: Int, height: Int, rotationDegrees: Int): QrLumaFrame {
    // Both checks throw IllegalArgumentException. Rotation must be a right angle from the listed
    // set, and the buffer must hold at least a full luma plane.
    require(rotationDegrees == 0 || rotationDegrees == 90 || rotationDegrees == 180 || rotationDegrees == 270)
    require(sourceBytes.size >= width * height)
    
    // With no rotation, the luma bytes are copied into a new array, so the result never shares
    // storage with sourceBytes.
    if (rotationDegrees == 0) return QrLumaFrame(sourceBytes.copyOf(width * height), width, height)
    val rotated = ByteArray(width * height)
    // index walks the source in row-major order, which always equals y * width + x, while
    // targetIndex places that pixel in the output.
    var index = 0
    for (y in 0 until height) {
        for (x in 0 until width) {
            // Example with width 3 and height 2, for the pixel at x 0, y 0. At 90 it lands at 0*2
            // + 1 = 1, the top-right of the 2-wide output, which is a clockwise turn. At 180 it
            // lands at 1*3 + 2 = 5, the last byte. In the else branch (270) it lands at 2*2 + 0 =
            // 4, the bottom-left, which is a counter-clockwise turn.
            val targetIndex = when (rotationDegrees) {
                90 -> x * height + (height - 1 - y)
                180 -> (height - 1 - y) * width + (width - 1 - x)
                else -> (width - 1 - x) * height + y
            }
            rotated[targetIndex] = sourceBytes[index]
            index++
        }
    }
    // A 180 turn keeps the frame's shape. For 90 and 270 the output rows are height bytes long, so
    // width and height are passed swapped.
    return if (rotationDegrees == 180) QrLumaFrame(rotated, width, height) else QrLumaFrame(rotated, height, width)
}
