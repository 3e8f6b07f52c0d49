/*
 * Builds the registration entry screen: a 44dp top bar, a logo, a button per supported third-party
 * provider, a divider, and a tappable email-registration line. RegisterEntryContent supplies
 * TopBar with register-specific strings, test tags and callbacks, and wires the login link to
 * onLoginClick. The isGoogleLoading flag disables the login link and the email line, and is also
 * passed to the Google button. Every tappable text, and the email-registration box, uses
 * clickableWithAlpha so that a press dims it.
 */
package app.register

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.account.AuthDivider
import app.account.AuthLogo
import app.account.ThirdPartyAuthButton
import app.entity.OAuthProvider
import app.login.AuthNavigationState
import app.ui3.BackButton
import app.util7.autoTestTag
import app.ui.themeColor
import com.pelnetec.talnenia.R

/**
 * Shared horizontal inset; TopBar also offsets the back button by its negative value.
 */
private val contentPadding = 24.dp

/**
 * Draws a bar with three slots placed by alignment in one Box. The left slot holds either a back
 * button or a close text, and both call onBackClick. The title is centred. The right-hand peer
 * link appears only when state.showPeerEntry is true, and peerEnabled controls both its click and
 * its press dimming.
 */
@Composable
fun TopBar(
    state: AuthNavigationState,
    title: String,
    peerTitle: String,
    backTag: String,
    closeTag: String,
    loginTag: String,
    onBackClick: () -> Unit,
    onPeerClick: () -> Unit,
    peerEnabled: Boolean,
    navBarTag: String?,
) {
    // The modifier is built in steps so that a null navBarTag adds no test tag and leaves the rest
    // of the chain unchanged.
    var barModifier: Modifier = Modifier
    if (navBarTag != null) {
        barModifier = barModifier.autoTestTag { navBarTag }
    }
    // The horizontal padding sits inside the full-width, 44dp bar, so aligned children are placed
    // within a 24dp inset on each side.
    barModifier = barModifier
        .fillMaxWidth()
        .height(44.dp)
        .padding(horizontal = contentPadding)
    Box(
        modifier = barModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (state.showBack) {
            BackButton(
                onBackClick = onBackClick,
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = -contentPadding),
                testTag = backTag,
            )
        } else {
            Text(
                text = stringResource(R.string.label_close),
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .autoTestTag { closeTag }
                    .clickableWithAlpha(onClick = onBackClick)
                    .padding(vertical = 8.dp),
                color = themeColor(R.attr.theme_wd_text_secondary),
                fontSize = 16.sp,
                fontWeight = FontWeight.Normal,
            )
        }
        // The title is centred on the whole bar regardless of which side items are shown, so it
        // does not move when they change.
        Text(
            text = title,
            modifier = Modifier.align(Alignment.Center),
            color = themeColor(R.attr.theme_wd_text_primary),
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
        )
        if (state.showPeerEntry) {
            val peerEntryModifier = Modifier
                .align(Alignment.CenterEnd)
                .autoTestTag { loginTag }
            Text(
                text = peerTitle,
                modifier = peerEntryModifier
                    .clickableWithAlpha(isEnabled = peerEnabled, onClick = onPeerClick)
                    .padding(vertical = 8.dp),
                color = themeColor(R.attr.theme_wd_text_primary),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }
}

/**
 * Composes the full screen from uiState and the navigation state, and forwards each user action to
 * its callback without holding any state of its own.
 */
@Composable
fun RegisterEntryContent(
    uiState: RegisterEntryUiState,
    state: AuthNavigationState,
    onBackClick: () -> Unit,
    onLoginClick: () -> Unit,
    onGoogleClick: () -> Unit,
    onAccountRegisterClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(themeColor(R.attr.theme_wd_bg_surface), RectangleShape)
            .autoTestTag { "screen.register_entry.root" },
        horizontalAlignment = Alignment.Start,
    ) {
        TopBar(
            state = state,
            title = stringResource(R.string.label_register),
            peerTitle = stringResource(R.string.label_login),
            backTag = "screen.register_entry.back",
            closeTag = "screen.register_entry.close",
            loginTag = "screen.register_entry.login",
            onBackClick = onBackClick,
            onPeerClick = onLoginClick,
            peerEnabled = !uiState.isGoogleLoading,
            navBarTag = "screen.register_entry.nav_bar",
        )
        AuthLogo("screen.register_entry.logo", "screen.register_entry.logo_image")
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = contentPadding),
        ) {
            // A spacer is added only before items after the first, so two providers produce one
            // 16dp gap.
            uiState.thirdPartyTypes.forEachIndexed { index, provider ->
                if (index > 0) Spacer(modifier = Modifier.height(16.dp))
                // Only Google draws a button here; other providers render nothing, although one
                // that is not first still leaves its 16dp spacer.
                when (provider) {
                    OAuthProvider.Google -> {
                        ThirdPartyAuthButton(
                            stringResource(R.string.auth_google_register),
                            painterResource(R.drawable.ic_google),
                            null,
                            "screen.register_entry.google",
                            !uiState.isGoogleLoading,
                            onGoogleClick,
                            uiState.isGoogleLoading,
                        )
                    }
                    else -> {}
                }
            }
            // With an empty provider list there is no divider, and the email line sits directly
            // under the logo.
            if (uiState.thirdPartyTypes.isNotEmpty()) {
                AuthDivider(modifier = Modifier.padding(vertical = contentPadding))
            }
            // A minimum height of 44dp keeps the tap area at least that tall, while the text stays
            // at the top centre.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 44.dp)
                    .autoTestTag { "screen.register_entry.email_register" }
                    .clickableWithAlpha(
                        isEnabled = !uiState.isGoogleLoading,
                        onClick = onAccountRegisterClick,
                    ),
                contentAlignment = Alignment.TopCenter,
            ) {
                Text(
                    text = stringResource(R.string.register_entry_email_register),
                    color = themeColor(R.attr.theme_wd_text_secondary),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light,
                )
            }
        }
    }
}

/**
 * 按下时降低透明度的点击效果，不显示默认的点击指示。
 */
@Composable
fun Modifier.clickableWithAlpha(
    isEnabled: Boolean = true,
    onClick: () -> Unit,
): Modifier {
    // remember keeps the same source across recompositions; it is also passed to clickable below,
    // so press events reach the pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // When disabled, the alpha stays at 1.0 even while pressed, and clickable ignores taps.
    return this
        .alpha(if (isEnabled && isPressed) 0.6f else 1.0f)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            enabled = isEnabled,
            onClick = onClick,
        )
}
