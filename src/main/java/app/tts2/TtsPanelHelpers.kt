package app.tts2

import android.content.Context
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** The test tag [tag] gives, on this modifier. */
fun Modifier.registerTestTag(tag: () -> String): Modifier = testTag(tag())

/** Whether the device is a tablet: its smallest screen width is at least 600dp. */
fun isTabletDevice(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp >= 600

/** The spinner shown in place of the play button while audio is being prepared. */
@Composable
fun LoadingIndicator(color: Color, modifier: Modifier) {
    CircularProgressIndicator(modifier = modifier, color = color, strokeWidth = 3.dp)
}

/** One lambda for the whole composition that always calls the latest [action]. */
@Composable
fun rememberStableAction(action: () -> Unit): () -> Unit {
    val latest by rememberUpdatedState(action)
    return remember { { latest() } }
}

/** A palette from Compose colours (the palette keeps each colour's packed value). */
fun PlayerPalette(
    screenBackgroundColor: Color,
    primaryTextColor: Color,
    secondaryTextColor: Color,
    tertiaryTextColor: Color,
    iconTintColor: Color,
    progressTrackColor: Color,
    progressActiveColor: Color,
    coverPlaceholderColor: Color,
    sheetBackgroundColor: Color,
    sheetHandleColor: Color,
    sheetTabBackgroundColor: Color,
    sheetTabSelectedBackgroundColor: Color,
    sheetOptionBackgroundColor: Color,
    voicePressedBackgroundColor: Color,
    sheetOptionDisabledBackgroundColor: Color,
    sheetOptionDisabledTextColor: Color,
    capsuleBackgroundColor: Color,
    capsuleProgressTrackColor: Color,
    capsuleIconTintColor: Color,
    playButtonBackgroundColor: Color,
    playButtonPlayIconColor: Color,
    playButtonPauseIconColor: Color,
): PlayerPalette = PlayerPalette(
    screenBackgroundColor.value.toLong(),
    primaryTextColor.value.toLong(),
    secondaryTextColor.value.toLong(),
    tertiaryTextColor.value.toLong(),
    iconTintColor.value.toLong(),
    progressTrackColor.value.toLong(),
    progressActiveColor.value.toLong(),
    coverPlaceholderColor.value.toLong(),
    sheetBackgroundColor.value.toLong(),
    sheetHandleColor.value.toLong(),
    sheetTabBackgroundColor.value.toLong(),
    sheetTabSelectedBackgroundColor.value.toLong(),
    sheetOptionBackgroundColor.value.toLong(),
    voicePressedBackgroundColor.value.toLong(),
    sheetOptionDisabledBackgroundColor.value.toLong(),
    sheetOptionDisabledTextColor.value.toLong(),
    capsuleBackgroundColor.value.toLong(),
    capsuleProgressTrackColor.value.toLong(),
    capsuleIconTintColor.value.toLong(),
    playButtonBackgroundColor.value.toLong(),
    playButtonPlayIconColor.value.toLong(),
    playButtonPauseIconColor.value.toLong(),
)
