/*
 * Shows the download consent dialog for one request. DownloadConsentContent sums the remaining
 * bytes of the request's files, sorts the result into KNOWN, PARTIAL or UNKNOWN, and picks the
 * matching message. It then lays out a scrollable card with a title, that message and two
 * ConsentButtons. Each button passes the same request to onDecision, with true for allow and false
 * for wait.
 */
package app.state

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import com.pelnetec.talnenia.tools.download.DownloadPrompt as DownloadConsentRequest
import com.pelnetec.talnenia.tools.download.DownloadTrafficEstimate as DownloadSizeSummary
import com.pelnetec.talnenia.tools.download.SizeKnowledge
import theme.ThemeColors
import ui.ComposeTags

/**
 * A full-width Text that acts as a button: at least 48dp tall, on a rounded background that
 * switches to pressedBackground while a press is held.
 */
@Composable
fun ConsentButton(
    text: String,
    tag: String,
    background: Color,
    pressedBackground: Color,
    textColor: Color,
    onClick: () -> Unit
) {
    // The clickable emits presses into this remembered source and collectIsPressedAsState reads
    // them back, so both must share the one instance across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState()
    val fontSize = 16.sp
    // No ripple is drawn, so the pressed colour from interactionSource is the only press feedback.
    val buttonModifier = Modifier
        .fillMaxWidth()
        .heightIn(min = 48.dp)
        .background(if (pressed.value) pressedBackground else background, RoundedCornerShape(8.dp))
        .clickable(interactionSource = interactionSource, indication = null, role = Role.Button, onClick = onClick)
    // It is remembered without keys, so the lambda keeps returning the tag from the first
    // composition.
    val tagProvider = remember { { tag } }
    // The padding comes after the background and clickable in the chain, so it lies inside the
    // coloured, tappable area.
    Text(
        text,
        ComposeTags.attach(buttonModifier, tagProvider).padding(horizontal = 12.dp, vertical = 14.dp),
        color = textColor,
        fontSize = fontSize,
        textAlign = TextAlign.Center
    )
}

/**
 * onDecision gets the request back together with the user's choice, and this composable keeps no
 * state of its own about the decision.
 */
@Composable
fun DownloadConsentContent(request: DownloadConsentRequest, onDecision: (DownloadConsentRequest, Boolean) -> Unit) {
    val background = ThemeColors.attrColor(Color.White, R.attr.theme_bg_color_white_1E)
    val primaryText = ThemeColors.attrColor(Color.Black, R.attr.theme_wd_text_primary)
    val secondaryText = ThemeColors.attrColor(primaryText, R.attr.theme_wd_text_secondary)
    // The file list supplies only the count shown in the message; the sizes below drive the byte
    // total and the choice of message.
    val items = request.request.files
    val sizes = request.request.files.map { it.remainingBytes }
    var knownCount = 0
    var unknownCount = 0
    // The total includes only the known sizes, so for PARTIAL it understates the real download.
    var totalBytes = 0L
    // Sums the known sizes, saturating at Long.MAX_VALUE.
    for (size in sizes) {
        // Null or negative sizes count as unknown. For example, sizes 100, null, -1 and 200 give 2
        // known, 2 unknown and 300 bytes in total, so PARTIAL.
        if (size != null && size >= 0L) {
            knownCount++
            if (totalBytes > Long.MAX_VALUE - size) {
                // For example, a total of Long.MAX_VALUE - 10 plus a size of 20 would overflow, so
                // the total is clamped. After that, each later positive size clamps again, and a
                // size of 0 adds nothing.
                totalBytes = Long.MAX_VALUE
                continue
            }
            totalBytes = size + totalBytes
            continue
        }
        // This line is reached only for null or negative sizes.
        unknownCount++
    }
    // Only formatKnownBytesMb is read from the summary here; the counts are classified separately
    // below.
    val summary = DownloadSizeSummary(knownCount, unknownCount, totalBytes)
    // An empty batch has no unknown sizes, so it reads as KNOWN with 0 bytes.
    val knowledge = if (unknownCount == 0) {
        SizeKnowledge.KNOWN
    } else if (knownCount == 0) {
        SizeKnowledge.UNKNOWN
    } else {
        SizeKnowledge.PARTIAL
    }
    // The UNKNOWN message gets only the file count, because no byte total exists. KNOWN and
    // PARTIAL pass the same arguments and differ only in their string resource.
    val message = when (knowledge) {
        SizeKnowledge.KNOWN -> stringResource(R.string.download_consent_known, items.size, summary.formatKnownBytesMb())
        SizeKnowledge.PARTIAL -> stringResource(R.string.download_consent_partial, items.size, summary.formatKnownBytesMb())
        SizeKnowledge.UNKNOWN -> stringResource(R.string.download_consent_unknown, items.size)
    }
    // The dialog is capped at 80% of the screen height, and taller content scrolls.
    val maxHeight = LocalConfiguration.current.screenHeightDp * 0.8f
    // The dialog's and the message's test tags come from DrmDispatchFunction (kinds 2 and 3).
    val contentTag = remember { { DrmDispatchFunction(2).invoke() as String } }
    // heightIn comes before verticalScroll, so the content scrolls within the capped height, and
    // the padding comes last, so it sits inside the rounded background.
    Column(
        modifier = ComposeTags.attach(Modifier, contentTag)
            .fillMaxWidth()
            .heightIn(max = maxHeight.dp)
            .background(background, RoundedCornerShape(12.dp))
            .verticalScroll(rememberScrollState())
            .padding(24.dp)
    ) {
        Text(
            stringResource(R.string.download_consent_title),
            color = primaryText,
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(16.dp))
        val messageTag = remember { { DrmDispatchFunction(3).invoke() as String } }
        Text(message, ComposeTags.attach(Modifier, messageTag), color = secondaryText, fontSize = 16.sp)
        Spacer(Modifier.height(24.dp))
        // The click lambdas are remembered per onDecision and request, so a new request gets a new
        // lambda.
        ConsentButton(
            stringResource(R.string.download_consent_allow),
            "screen.download_consent.allow",
            colorResource(R.color.brand_wd),
            colorResource(R.color.brand_wd_hover),
            Color.White,
            remember(onDecision, request) { { onDecision(request, true) } }
        )
        Spacer(Modifier.height(12.dp))
        // The wait button takes its colours from the theme's gray attributes and uses the primary
        // text colour, so it looks secondary next to the brand-coloured allow button.
        ConsentButton(
            stringResource(R.string.download_consent_wait),
            "screen.download_consent.wait",
            ThemeColors.attrColor(background, R.attr.theme_wd_bg_gray100),
            ThemeColors.attrColor(background, R.attr.theme_wd_bg_gray200),
            primaryText,
            remember(onDecision, request) { { onDecision(request, false) } }
        )
    }
}
