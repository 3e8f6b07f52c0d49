/*
 * Draws a back control whose press feedback comes from one remembered interaction source. That
 * source drives both the pressed background switch and the ripple of the clickable, so both react
 * to the same touch. The two file-level values are used as dp sizes: the first sets the box width
 * and the second sets the icon size. Colours come from the app's resources and theme attributes
 * each time the control is composed.
 */
package app.ui3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ui.themeColor
import com.pelnetec.talnenia.R

// Height of the back button row.
@JvmField
val buttonSize = 60f

// Size of the back arrow icon.
@JvmField
val buttonPadding = 34f

/**
 * Back arrow button: a [buttonSize] wide, full-height clickable box holding the tinted arrow icon.
 * Its background turns half transparent while pressed, with the theme's highlight ripple.
 */
@Composable
fun BackButton(
    onBackClick: () -> Unit,
    modifier: Modifier = Modifier,
    testTag: String? = null,
) {
    // Remembered so the press state survives recomposition.
    val interactionSource = remember { MutableInteractionSource() }
    // Pressed is read as Compose state, so each press and release recomposes the box and swaps its
    // background between the half-transparent resource colour and transparent.
    val pressed by interactionSource.collectIsPressedAsState()
    val pressedColor = colorResource(R.color.half_transparent)
    val highlight = themeColor(android.R.attr.colorControlHighlight)
    // The tag goes on the caller's modifier before the size and click modifiers, so tests find the
    // whole clickable box; with a null tag the modifier passes through unchanged.
    val tagged = if (testTag != null) modifier.testTag(testTag) else modifier
    // The box takes all the height the parent allows but has a fixed width of 60 dp, and centres
    // its icon.
    Box(
        modifier = tagged
            .fillMaxHeight(1.0f)
            .width(buttonSize.dp)
            .background(if (pressed) pressedColor else Color.Transparent, RectangleShape)
            .clickable(
                interactionSource = interactionSource,
                indication = ripple(color = highlight),
                onClick = onBackClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A 34 dp icon in the 60 dp box leaves 13 dp on each side; the label string gives the
        // arrow its accessibility description.
        Image(
            painter = painterResource(R.drawable.ic_in_book_left_arrow),
            contentDescription = stringResource(R.string.label_back),
            modifier = Modifier.size(buttonPadding.dp),
            colorFilter = ColorFilter.tint(themeColor(R.attr.theme_icon_tint_color)),
        )
    }
}
