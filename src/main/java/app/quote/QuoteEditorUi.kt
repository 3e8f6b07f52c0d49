/*
 * Builds the quote-card editor screen in Jetpack Compose: a top bar, a live card preview and a
 * bottom panel with theme, background and share controls. EditorScreen works out a
 * QuoteEditorColors set from the reader theme, or from app theme attributes when no theme is
 * given. It builds the card spec from the current selection and passes both down to the child
 * composables. Those children keep no selection of their own and only report taps through
 * callbacks, so a highlight moves only after the caller updates the selection state. Colors travel
 * as Compose color values packed into Long and are unpacked with Color(x.toULong()) where they are
 * drawn.
 */
package app.quote

import android.graphics.BitmapFactory
import android.graphics.Color as AndroidColor

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import androidx.core.graphics.ColorUtils

import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ThemeUtils as ReaderThemeColors

import app.quote2.QuoteBackground
import app.quote2.QuoteBackgrounds
import app.quote2.QuoteCardSpec
import app.quote2.QuoteImage
import app.quote2.QuoteImageCatalog
import app.quote2.CardStyle as QuoteStyle
import app.quote2.QuoteStyleSelection

import app.constants.ThemePalette as ReaderTheme
import app.ui.themeColor as themeColorResource
import app.util7.autoTestTag as uiTestTag
import app.ui3.BackButton

import kotlin.math.roundToInt

/**
 * Layout sizes used by the composables below; several are aliases of others, so changing one value
 * can move more than one place.
 */
val topBarHeight = 44.dp
/**
 * Alias of topBarHeight, so the share button and each theme option's touch box stay exactly as
 * tall as the top bar (44dp).
 */
val sectionPadding = topBarHeight
val itemHeight = 36.dp
val borderWidth = 1.5.dp
val horizontalPadding = 20.dp
val smallPadding = 16.dp
val thumbnailSize = 40.dp
val imageRowHeight = 68.dp
val dividerHeight = 0.5.dp
val innerSpacing = 4.dp
val outlineWidth = 2.dp
/**
 * Alias of innerSpacing (4dp); it is used both as the icon-to-label gap in ThemeOption and as the
 * distance from a swatch's edge to its selection ring.
 */
val cornerPadding = innerSpacing
val fieldSpacing = 8.dp

@Composable
fun QuoteEditorTopBar(
    colors: QuoteEditorColors,
    onBack: () -> Unit,
) {
    // The back button, title and divider are all aligned inside one fixed-height Box, so the title
    // stays centred regardless of the back button's width.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(color = Color(colors.panel.toULong()), shape = RectangleShape)
            .height(topBarHeight),
    ) {
        BackButton(onBackClick = onBack, modifier = Modifier.align(Alignment.CenterStart), testTag = "screen.quote_editor.back")
        Text(
            text = stringResource(R.string.quote_editor_title),
            fontSize = 16.sp,
            fontWeight = FontWeight.Medium,
            color = themeColorResource(R.attr.theme_wd_text_primary),
            modifier = Modifier
                .align(Alignment.Center)
                .uiTestTag { "screen.quote_editor.title" },
        )
        // 分隔线在 TopBar Box 的 BottomCenter
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(dividerHeight)
                .background(color = Color(colors.divider.toULong()), shape = RectangleShape)
        )
    }
}

/**
 * Reading selection.value here subscribes this composable to the state, so a change in selection
 * recomposes the screen and refreshes both the preview and the controls.
 */
@Composable
internal fun EditorScreen(
    theme: ReaderTheme?,
    selection: State<QuoteStyleSelection>,
    renderer: QuoteCardRenderer,
    buildSpec: (QuoteStyleSelection) -> QuoteCardSpec,
    onBack: () -> Unit,
    onThemeSelected: (QuoteStyle) -> Unit,
    onImageSelected: (String) -> Unit,
    onBackgroundSelected: (String) -> Unit,
    onShare: () -> Unit,
) {
    val white = themeColorResource(R.attr.theme_bg_color_white)
    val gray100 = themeColorResource(R.attr.theme_wd_bg_gray100)
    val borderSecondary = themeColorResource(R.attr.theme_wd_border_secondary)
    val textPrimary = themeColorResource(R.attr.theme_wd_text_primary)
    // With no reader theme, the app's own theme attributes supply all five values: white for the
    // first two, gray100 for the third and borderSecondary for the last two. The arguments are
    // positional, so their order must match the QuoteEditorColors constructor.
    val colors = if (theme == null) {
        QuoteEditorColors(
            white.value.toLong(),
            white.value.toLong(),
            gray100.value.toLong(),
            borderSecondary.value.toLong(),
            borderSecondary.value.toLong(),
        )
    } else {
        // 非深色且非默认的阅读主题使用半透明黑色作为浅色衬底
        val lightTint = !theme.isDark && theme != ReaderTheme.DEFAULT
        // For a light-tinted theme, the third value is black at alpha 20/255 (20.4 rounds to 20,
        // about 8%). The fourth value is text-primary with its alpha set to 26 (25.5 rounds up).
        // The fifth is black at 10%. Dark themes and the default theme fall back to gray100 and
        // borderSecondary instead.
        QuoteEditorColors(
            Color(ReaderThemeColors.contentColor(theme)).value.toLong(),
            Color(ReaderThemeColors.navBarColor(theme)).value.toLong(),
            Color(if (lightTint) AndroidColor.argb(20.4f.roundToInt(), 0, 0, 0) else gray100.toArgb()).value.toLong(),
            Color(if (lightTint) ColorUtils.setAlphaComponent(textPrimary.toArgb(), 25.5f.roundToInt()) else borderSecondary.toArgb()).value.toLong(),
            (if (lightTint) Color.Black.copy(alpha = 0.1f) else borderSecondary).value.toLong(),
        )
    }
    // The spec is rebuilt only when the selection value changes by equality; other recompositions
    // reuse the cached spec instead of calling buildSpec again.
    val spec = remember(selection.value) { buildSpec(selection.value) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(color = Color(colors.page.toULong()), shape = RectangleShape)
            .uiTestTag { "screen.quote_editor" }
    ) {
        QuoteEditorTopBar(colors = colors, onBack = onBack)

        // The weight of 1f gives the preview all the height left over after the top bar and the
        // bottom panel are measured.
        PreviewArea(renderer = renderer, spec = spec, modifier = Modifier.fillMaxWidth().weight(1f))

        BackgroundSection(
            colors = colors,
            style = selection.value,
            onThemeSelected = onThemeSelected,
            onImageSelected = onImageSelected,
            onBackgroundSelected = onBackgroundSelected,
            onShare = onShare,
        )
    }
}

@Composable
internal fun PreviewArea(
    renderer: QuoteCardRenderer,
    spec: QuoteCardSpec,
    modifier: Modifier,
) {
    // The two equal-weight spacers split the spare height evenly, which keeps the card vertically
    // centred whatever its measured height.
    BoxWithConstraints(modifier = modifier) {
        Column(modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
            Spacer(Modifier.weight(1f))
            // The factory creates the QuoteCardView once. update runs after creation and again on
            // later recompositions, pushing the current renderer and spec into the view.
            // requestLayout lets the view be measured again for a new spec, and invalidate forces
            // a redraw.
            AndroidView(
                factory = { QuoteCardView(it) },
                modifier = Modifier.padding(horizontal = horizontalPadding),
                update = { view ->
                    view.renderer = renderer
                    view.cardData = spec
                    view.requestLayout()
                    view.invalidate()
                },
            )
            Spacer(Modifier.weight(1f))
        }
    }
}

/**
 * Renders the bottom panel. Which background row is shown depends on whether the selected theme
 * uses images; when it does not, each background color id is checked against the value that the
 * selection keeps for that theme.
 */
@Composable
fun BackgroundSection(
    colors: QuoteEditorColors,
    style: QuoteStyleSelection,
    onThemeSelected: (QuoteStyle) -> Unit,
    onImageSelected: (String) -> Unit,
    onBackgroundSelected: (String) -> Unit,
    onShare: () -> Unit,
) {
    val sheetShape = RoundedCornerShape(topStart = smallPadding, topEnd = smallPadding)
    val textSecondary = themeColorResource(R.attr.theme_wd_text_secondary)
    // The shadow is applied before the background, so it is drawn around the rounded-top panel
    // shape rather than clipped by the fill.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation = fieldSpacing,
                shape = sheetShape,
                ambientColor = Color.Black.copy(alpha = 0.1f),
                spotColor = Color.Black.copy(alpha = 0.1f),
            )
            .background(color = Color(colors.panel.toULong()), shape = sheetShape)
            .padding(top = 16.dp),
    ) {
        Text(
            text = stringResource(R.string.quote_editor_theme),
            fontSize = 14.sp,
            color = textSecondary,
            modifier = Modifier.padding(horizontal = horizontalPadding),
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = horizontalPadding, top = 8.dp, end = horizontalPadding, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // One option per QuoteStyle entry, each weighted 1f, so the options share the row
            // width equally and a new entry narrows all of them.
            QuoteStyle.entries.forEach { item ->
                ThemeOption(
                    style = item,
                    selected = item == style.theme,
                    colors = colors,
                    modifier = Modifier.weight(1f),
                    onClick = { onThemeSelected(item) },
                )
            }
        }

        Text(
            text = stringResource(R.string.quote_editor_background),
            fontSize = 14.sp,
            color = textSecondary,
            modifier = Modifier.padding(horizontal = horizontalPadding),
        )
        // 固定高度的横向滚动行，每个 option 宽度 = thumbnailSize
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(imageRowHeight)
                .uiTestTag { "screen.quote_editor.background.row" }
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = horizontalPadding),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Image themes list catalog images and report image ids; other themes list color
            // backgrounds and report background ids. The two callbacks are therefore never fired
            // from the same row.
            if (style.theme.usesImage) {
                (QuoteImageCatalog.images as List<QuoteImage>).forEach { image ->
                    BackgroundImageOption(
                        image = image,
                        selected = image.id == style.imageId,
                        colors = colors,
                        onClick = { onImageSelected(image.id) },
                    )
                }
            } else {
                val selectedBackgroundId = style.backgroundFor(style.theme)
                (QuoteBackgrounds.backgrounds as List<QuoteBackground>).forEach { background ->
                    BackgroundColorOption(
                        background = background,
                        selected = background.id == selectedBackgroundId,
                        colors = colors,
                        onClick = { onBackgroundSelected(background.id) },
                    )
                }
            }
        }

        // The share button sits at the bottom of the panel and adds its own 16dp bottom padding.
        ShareButton(colors = colors, onShare = onShare)
    }
}

/**
 * Draws a full-width pill-shaped button. Its only press feedback is a color change, because the
 * ripple indication is turned off.
 */
@Composable
fun ShareButton(
    colors: QuoteEditorColors,
    onShare: () -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState().value
    val brandColor = colorResource(id = R.color.brand_wd)
    // While the button is pressed, the brand color at 80% is blended over the panel color, giving
    // an opaque mix of 0.8 × brand + 0.2 × panel. On a white panel, for example, each channel
    // moves 20% of the way toward 255.
    val pressedColor = if (pressed) {
        brandColor.copy(alpha = 0.8f).compositeOver(Color(colors.panel.toULong()))
    } else {
        brandColor
    }

    // Clipping a wide 44dp-tall box with CircleShape rounds the ends with a 22dp radius, which
    // produces a pill. The background is drawn after the clip, so a plain rectangle fill is
    // enough.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = horizontalPadding, end = horizontalPadding, bottom = 16.dp)
            .height(sectionPadding)
            .clip(CircleShape)
            .background(color = pressedColor, shape = RectangleShape)
            .uiTestTag { "screen.quote_editor.share" }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                role = Role.Button,
                onClick = onShare,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(R.string.share),
            fontSize = 16.sp,
            color = Color.White,
        )
    }
}

@Composable
fun ThemeOption(
    style: QuoteStyle,
    selected: Boolean,
    colors: QuoteEditorColors,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // There is no ripple here either; pressing only lowers the inner pill's alpha to 0.7.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed = interactionSource.collectIsPressedAsState().value
    val alpha = if (pressed) 0.7f else 1f
    val brandColor = colorResource(id = R.color.brand_wd)
    val primaryColor = if (selected) brandColor else themeColorResource(R.attr.theme_wd_text_secondary)
    // The outer box keeps the 44dp touch height while the visible pill inside it is 36dp. Role.Tab
    // lets accessibility services read the options as a tab group.
    Box(
        modifier = modifier
            .height(sectionPadding)
            .uiTestTag { "screen.quote_editor.theme.${style.name}" }
            .selectable(
                selected = selected,
                interactionSource = interactionSource,
                indication = null,
                enabled = true,
                role = Role.Tab,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // A selected option has a transparent fill with a brand-colored border. An unselected
        // option is filled with the unselected-pill color, and its border is transparent, so the
        // pill keeps the same size in both states.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(itemHeight)
                .alpha(alpha)
                .clip(CircleShape)
                .background(
                    color = if (selected) Color.Transparent else Color(colors.unselectedPill.toULong()),
                    shape = RectangleShape,
                )
                .border(
                    width = borderWidth,
                    color = if (!selected) Color.Transparent else brandColor,
                    shape = CircleShape,
                )
                .padding(horizontal = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Center,
        ) {
            // This when is used as an expression and must be exhaustive, so adding a QuoteStyle
            // entry will not compile until an icon is added here and a label below.
            Icon(
                painter = painterResource(
                    id = when (style) {
                        QuoteStyle.CLASSIC -> R.drawable.ic_quote_theme_classic
                        QuoteStyle.CALENDAR -> R.drawable.ic_quote_theme_calendar
                        QuoteStyle.CARD -> R.drawable.ic_quote_theme_card
                        QuoteStyle.PLAIN -> R.drawable.ic_quote_theme_plain
                    }
                ),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = primaryColor
            )
            Spacer(Modifier.width(cornerPadding))
            Text(
                text = stringResource(
                    when (style) {
                        QuoteStyle.CLASSIC -> R.string.quote_theme_classic
                        QuoteStyle.CALENDAR -> R.string.quote_theme_calendar
                        QuoteStyle.CARD -> R.string.quote_theme_card
                        QuoteStyle.PLAIN -> R.string.quote_theme_plain
                    },
                ),
                fontSize = 14.sp,
                color = primaryColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/**
 * Draws a 40dp round swatch of the background's color. Role.RadioButton treats the swatches in the
 * row as a single-choice group.
 */
@Composable
fun BackgroundColorOption(
    background: QuoteBackground,
    selected: Boolean,
    colors: QuoteEditorColors,
    onClick: () -> Unit,
) {
    val brandColor = colorResource(id = R.color.brand_wd)
    val ringGap = Color(colors.panel.toULong())
    // drawBehind comes before clip, so the selection ring can be drawn outside the clipped swatch
    // circle.
    Box(
        modifier = Modifier
            .size(thumbnailSize)
            .then(
                if (selected) {
                    // 选中时在外圈画一道品牌色描边环
                    Modifier.drawBehind {
                        // For a 40dp swatch the ring radius is 20 + 4 = 24dp. A 2dp stroke centred
                        // on that radius covers 23–25dp, and the disc in panel color fills the
                        // 20–23dp gap between the swatch and the ring.
                        val ringRadius = size.minDimension / 2 + cornerPadding.toPx()
                        drawCircle(color = ringGap, radius = ringRadius)
                        drawCircle(color = brandColor, radius = ringRadius, style = Stroke(width = outlineWidth.toPx()))
                    }
                } else Modifier
            )
            .clip(CircleShape)
            .background(
                brush = Brush.horizontalGradient(
                    colors = if (background.fromHex == background.toHex) {
                        // When both hex values are equal, the gradient gets the same color twice
                        // and is drawn as a solid fill. parseColor throws IllegalArgumentException
                        // for a string it cannot parse.
                        listOf(Color(AndroidColor.parseColor(background.fromHex)), Color(AndroidColor.parseColor(background.fromHex)))
                    } else {
                        listOf(Color(AndroidColor.parseColor(background.fromHex)), Color(AndroidColor.parseColor(background.toHex)))
                    },
                ),
            )
            .border(
                width = 1.dp,
                color = if (!selected && !background.isDark) Color(colors.idleRing.toULong()) else Color.Transparent,
                shape = CircleShape,
            )
            .uiTestTag { "screen.quote_editor.background.${background.id}" }
            .selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = true,
                role = Role.RadioButton,
                onClick = onClick,
            ),
    )
}

/**
 * Shows a cropped 40dp thumbnail of a catalog image, with the same selection ring and radio role
 * as the color swatches.
 */
@Composable
fun BackgroundImageOption(
    image: QuoteImage,
    selected: Boolean,
    colors: QuoteEditorColors,
    onClick: () -> Unit,
) {
    val context = LocalContext.current
    // decodeResource 时用 inSampleSize 降采样
    val bitmap = remember(image.assetName) {
        // The image's asset name is used as a key to look up a resource id. If no entry is found,
        // the id is null, no bitmap is decoded, and the swatch renders empty but can still be
        // selected.
        val resId = (app.quote.QuoteBackgrounds.backgrounds as Map<*, *>)[image.assetName] as Int?
        resId?.let {
            // With inSampleSize 8, BitmapFactory decodes at 1/8 of the width and height, or 1/64
            // of the pixels. That is enough for a 40dp thumbnail and keeps memory small. The
            // decoded result is remembered per asset name.
            BitmapFactory.Options().apply { inSampleSize = 8 }.let { opts ->
                BitmapFactory.decodeResource(context.resources, it, opts)
            }
        }
    }
    val brandColor = colorResource(id = R.color.brand_wd)
    val ringGap = Color(colors.panel.toULong())
    Box(
        modifier = Modifier
            .size(thumbnailSize)
            .then(
                if (selected) {
                    // 选中时在外圈画一道品牌色描边环
                    Modifier.drawBehind {
                        // This uses the same ring geometry as BackgroundColorOption: half the
                        // swatch size plus 4dp, stroked at 2dp over a disc in panel color.
                        val ringRadius = size.minDimension / 2 + cornerPadding.toPx()
                        drawCircle(color = ringGap, radius = ringRadius)
                        drawCircle(color = brandColor, radius = ringRadius, style = Stroke(width = outlineWidth.toPx()))
                    }
                } else Modifier
            )
            .clip(CircleShape)
            .uiTestTag { "screen.quote_editor.image.${image.id}" }
            .selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = true,
                role = Role.RadioButton,
                onClick = onClick,
            ),
    ) {
        bitmap?.let {
            // ContentScale.Crop fills the circle without distortion by cutting off the overflow of
            // images that are not square.
            Image(
                bitmap = it.asImageBitmap(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
        }
    }
}
