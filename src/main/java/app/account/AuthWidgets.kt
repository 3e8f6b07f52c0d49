package app.account

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter

// The auth screens' shared pieces under the names the register entry screen calls; the login
// entry screen's own pieces (LoginEntryComposables.kt) draw them.

/** Rounded outlined button of a third-party sign-in; a spinner replaces the icon while [loading]. */
@Composable
fun ThirdPartyAuthButton(
    title: String,
    leadingIcon: Painter,
    leadingIconTint: Color?,
    tag: String?,
    enabled: Boolean,
    onClick: () -> Unit,
    loading: Boolean = false,
) = LoginOptionButton(title, leadingIcon, leadingIconTint, tag, enabled, onClick, loading)

/** The app logo with its glow and the app name, centred; [tag]/[imageTag] are the UI-test tags. */
@Composable
fun AuthLogo(tag: String, imageTag: String) = LoginEntryLogo(tag, imageTag)

/** Horizontal "or" separator between the third-party buttons and the account option. */
@Composable
fun AuthDivider(modifier: Modifier) = OrDivider(modifier)
