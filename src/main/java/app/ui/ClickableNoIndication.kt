package app.ui

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** This modifier made clickable with no press indication (no ripple); [enabled] false ignores taps. */
fun Modifier.clickableNoIndication(enabled: Boolean = true, onClick: () -> Unit): Modifier =
    clickable(interactionSource = null, indication = null, enabled = enabled, onClick = onClick)
