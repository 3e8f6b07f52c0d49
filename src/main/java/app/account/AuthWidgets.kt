package app.account

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.themeColor
import app.util7.autoTestTag
import com.pelnetec.talnenia.R

// The auth screens' shared pieces (logo, "or" divider, third-party sign-in button), drawn as the
// login entry screen (LoginEntryComposables.kt) draws its own.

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
) {
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val shape = RoundedCornerShape(24.dp)
    val background =
        if (isPressed) colorResource(R.color.brand_wd).copy(alpha = 0.08f) else themeColor(R.attr.theme_wd_bg_surface)
    val border = BorderStroke(1.5.dp, themeColor(R.attr.theme_wd_border_secondary))
    var rowModifier = Modifier
        .fillMaxWidth()
        .graphicsLayer {
            val scale = if (isPressed) 0.99f else 1f
            scaleX = scale
            scaleY = scale
        }
        .height(48.dp)
        .clip(shape)
        .background(background)
        .border(border, shape)
    if (tag != null) rowModifier = rowModifier.autoTestTag { tag }
    Row(
        modifier = rowModifier
            .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick)
            .padding(horizontal = 24.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = themeColor(R.attr.theme_wd_text_primary),
                strokeWidth = 2.dp,
            )
        } else {
            Image(
                painter = leadingIcon,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                colorFilter = leadingIconTint?.let { ColorFilter.tint(it) },
            )
        }
        // Always present, so the title keeps its place whether the icon or the spinner shows.
        Spacer(modifier = Modifier.width(16.dp))
        Text(
            text = title,
            color = themeColor(R.attr.theme_wd_text_primary),
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
    }
}

/** The app logo with its glow and the app name, centred; [tag]/[imageTag] are the UI-test tags. */
@Composable
fun AuthLogo(tag: String, imageTag: String) {
    val glowColor = colorResource(R.color.brand_wd).copy(alpha = 0.3f)
    Column(
        modifier = Modifier.fillMaxWidth().autoTestTag { tag }.padding(top = 44.dp, bottom = 60.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val logoShape = RoundedCornerShape(14.4.dp)
        // The shadow comes before the clip so the glow is drawn outside the clipped image.
        Image(
            painter = painterResource(R.drawable.app_logo),
            contentDescription = null,
            modifier = Modifier
                .autoTestTag { imageTag }
                .size(72.dp)
                .shadow(elevation = 6.dp, shape = logoShape, ambientColor = glowColor, spotColor = glowColor)
                .clip(logoShape),
        )
        Spacer(modifier = Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.app_name),
            color = themeColor(R.attr.theme_wd_text_primary),
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/** Horizontal "or" separator between the third-party buttons and the account option. */
@Composable
fun AuthDivider(modifier: Modifier) {
    val dividerColor = themeColor(R.attr.theme_wd_text_primary).copy(alpha = 0.08f)
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        HorizontalDivider(modifier = Modifier.weight(1f), thickness = 1.dp, color = dividerColor)
        Spacer(modifier = Modifier.width(16.dp))
        Text(text = stringResource(R.string.auth_or), color = themeColor(R.attr.theme_wd_text_tertiary), fontSize = 12.sp)
        Spacer(modifier = Modifier.width(16.dp))
        HorizontalDivider(modifier = Modifier.weight(1f), thickness = 1.dp, color = dividerColor)
    }
}
