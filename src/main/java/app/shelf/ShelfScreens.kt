/*
 * Builds the Compose pieces of the bookshelf screen: a header that switches between a
 * title-and-search bar and an edit bar, a four-tab filter row, a bottom action sheet for selected
 * books, a folder toolbar with a popup menu, an onboarding overlay that spotlights an area, and a
 * RecyclerView host for the book list. Callers own all state, and these functions only render the
 * flags they get and report taps through callbacks. Colors come from theme attributes resolved by
 * the resolveThemeColor helpers, each of which falls back to a fixed color when the theme lacks
 * the attribute. Layout bounds flow outward: TabRow reports its window bounds through onMenuClick,
 * and GroupActionBar converts the manage button's bounds to screen coordinates before anchoring
 * PopupMenu to them.
 */
package app.shelf

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shelf.entity.BookProgress
import app.api.ApiHolder.json as appJson
import app.shelf2.GroupManageMenuItem
import app.shelf2.ButtonTone as ShelfActionStyle
import app.shelf2.ShelfFilter
import app.shelf2.ShelfItemAction
import app.util.AppUtils.Companion.SearchBar as ShelfSearchBar
import app.tts2.registerTestTag as testId
import androidx.compose.ui.geometry.Rect as HighlightArea
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.shelf.FolderBookListActivity
import kotlinx.serialization.encodeToString

/**
 * Top-level mutable flag shared by the whole process; as a plain var it starts false and goes back
 * to false only when the process restarts, not when a screen is recreated.
 */
var onboardingShown: Boolean = false

/**
 * A single shared BadgeState built from false and null, so callers that use it all get the same
 * instance.
 */
internal val defaultState: BadgeState = BadgeState(false, null)

/**
 * Renders one of two top bars. When showSearch is true it shows the edit bar, with a select-all
 * text on the left and a cancel text on the right. Otherwise it shows the shelf title, a weighted
 * search bar and SelectButton. TabRow and a 0.5dp divider sit under either bar, so the tabs stay
 * visible while editing.
 */
@Composable
fun ShelfHeader(
    selectedTab: ShelfFilter,
    showSearch: Boolean,
    showEdit: Boolean,
    isEditing: Boolean,
    enabled: Boolean,
    onSearchClick: () -> Unit,
    onEditClick: () -> Unit,
    onSelectAllClick: () -> Unit,
    onCancelEditClick: () -> Unit,
    onTabSelected: (ShelfFilter) -> Unit,
    onMenuClick: (Rect) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each color is resolved once per attribute and theme, and the hex value is used only when the
    // current theme does not define the attribute.
    val bgColor = resolveThemeColor(Color(0xFFFFFFFF), R.attr.theme_bg_color_white_121417)
    val titleColor = resolveThemeColor(Color(0xFF202327), R.attr.theme_wd_text_primary)
    val primary = resolveThemeColor(Color(0xFF202327), R.attr.theme_wd_text_primary)
    val secondary = resolveThemeColor(Color(0xFF585C66), R.attr.theme_wd_text_secondary)
    val disabledText = resolveThemeColor(Color(0xFFC1C5CC), R.attr.theme_wd_text_disable)
    val iconColor = resolveThemeColor(Color(0xFF585C66), R.attr.theme_wd_icon_primary)
    val borderColor = resolveThemeColor(Color(0xFFF1F2F3), R.attr.theme_wd_border_tertiary)
    // The brand color is read straight from a color resource rather than a theme attribute, so it
    // has no fallback value.
    val brandColor = colorResource(R.color.brand_wd)

    Column(modifier = modifier.fillMaxWidth().background(bgColor)) {
        // The 48dp minimum together with IntrinsicSize.Min makes the row as tall as its tallest
        // child but never under 48dp, which gives the fillMaxHeight boxes inside a bounded height
        // to fill.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .height(IntrinsicSize.Min)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showSearch) {
                // The select-all tap reacts only while isEditing is true; when it is false the
                // text is drawn in disabledText and clicks are ignored, with no ripple in either
                // case.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .testId { ShelfTestIds.HEADER_SELECT_ALL }
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = isEditing,
                            onClick = { onSelectAllClick() },
                        ),
                    contentAlignment = Alignment.CenterStart,
                ) {
                    // The label flips to the inverse-select string when showEdit is true, so the
                    // same button reads as select all or inverse select depending on caller state.
                    Text(
                        text = stringResource(if (showEdit) R.string.inverse_select else R.string.select_all),
                        color = if (isEditing) primary else disabledText,
                        fontSize = 16.sp,
                    )
                }
                // The weighted spacer takes all remaining width, pushing the cancel text to the
                // right edge.
                Spacer(modifier = Modifier.weight(1f))
                // Cancel has no enabled flag, so it accepts taps whenever this branch is shown. It
                // carries the same HEADER_TRAILING_ACTION tag as SelectButton, and the two never
                // coexist because they sit in opposite branches of showSearch.
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
                        .testId { ShelfTestIds.HEADER_TRAILING_ACTION }
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { onCancelEditClick() },
                        ),
                    contentAlignment = Alignment.CenterEnd,
                ) {
                    Text(
                        text = stringResource(R.string.label_cancel),
                        color = primary,
                        fontSize = 16.sp,
                    )
                }
            } else {
                Text(
                    text = stringResource(R.string.book_shelf),
                    color = titleColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                )
                Spacer(modifier = Modifier.width(20.dp))
                // The search bar takes the click callback, a weighted modifier so it fills the
                // space between the title and the select button, and a lambda that gives its test
                // tag.
                ShelfSearchBar(onSearchClick, Modifier.weight(1f)) { ShelfTestIds.HEADER_SEARCH }
                Spacer(modifier = Modifier.width(20.dp))
                // enabled is passed as SelectButton's selected parameter, which controls both its
                // colors and whether it can be clicked.
                SelectButton(iconColor, primary, disabledText, enabled, onEditClick)
            }
        }

        TabRow(
            selectedTab = selectedTab,
            color = brandColor,
            unselectedColor = secondary,
            onTabSelected = onTabSelected,
            onMenuClick = onMenuClick,
        )
        // A 0.5dp hairline separating the header from the content below.
        Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(borderColor))
    }
}

/**
 * Lays out the four filter tabs in a fixed order with equal widths through weight(1f). The row
 * reports its own window bounds through onMenuClick every time it is placed, not on a tap. The
 * callback therefore fires on first layout and again whenever the row moves or resizes.
 */
@Composable
fun TabRow(
    selectedTab: ShelfFilter,
    color: Color,
    unselectedColor: Color,
    onTabSelected: (ShelfFilter) -> Unit,
    onMenuClick: (Rect) -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .testId { ShelfTestIds.TAB_ROW }
            .onGloballyPositioned { onMenuClick(it.boundsInWindow()) },
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This list fixes the on-screen order, and a ShelfFilter value left out of it never gets a
        // tab.
        listOf(ShelfFilter.ALL, ShelfFilter.CATEGORY, ShelfFilter.TRIAL, ShelfFilter.PURCHASED).forEach { tab ->
            TabItem(
                tab = tab,
                selected = selectedTab == tab,
                selectedColor = color,
                unselectedColor = unselectedColor,
                onClick = { onTabSelected(tab) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Draws one tab as a label with a 20 by 2dp pill under it. The pill keeps its space when
 * unselected and only turns transparent, so switching tabs does not shift the text.
 */
@Composable
fun TabItem(
    tab: ShelfFilter,
    selected: Boolean,
    selectedColor: Color,
    unselectedColor: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .heightIn(min = 48.dp)
            .testId { ShelfTestIds.tab(tab) }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { onClick() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        // The when has no else branch, so as an expression it must name every ShelfFilter value;
        // adding a filter forces a new label here and in TabLabel.
        val labelRes = when (tab) {
            ShelfFilter.ALL -> R.string.label_all
            ShelfFilter.CATEGORY -> R.string.label_category
            ShelfFilter.TRIAL -> R.string.shelf_tab_trial
            ShelfFilter.PURCHASED -> R.string.shelf_tab_purchased
        }
        // The selected tab gets selectedColor and SemiBold weight, and the rest get
        // unselectedColor and Normal.
        Text(
            text = stringResource(labelRes),
            modifier = Modifier.padding(vertical = 8.dp),
            color = if (selected) selectedColor else unselectedColor,
            fontSize = 14.sp,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
        )
        // BottomCenter alignment lays the indicator over the bottom of the box. A 1000dp corner
        // radius is far above the 1dp half-height, so both ends come out fully round.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .width(20.dp)
                .height(2.dp)
                .clip(RoundedCornerShape(1000.dp))
                .background(if (selected) selectedColor else Color.Transparent),
        )
    }
}

/**
 * Onboarding row that pairs a tab's short name in a fixed 36dp column with a wrapping description.
 * Sizes go through textSizeSp, so they do not follow the system font scale.
 */
@Composable
fun TabLabel(tab: ShelfFilter, labelRes: Int, titleColor: Color, descriptionColor: Color) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
    ) {
        val tabRes = when (tab) {
            ShelfFilter.ALL -> R.string.label_all
            ShelfFilter.CATEGORY -> R.string.label_category
            ShelfFilter.TRIAL -> R.string.shelf_tab_trial
            ShelfFilter.PURCHASED -> R.string.shelf_tab_purchased
        }
        // softWrap false and maxLines 1 keep the tab name on a single line within its 36dp width
        // instead of wrapping it.
        Text(
            text = stringResource(tabRes),
            modifier = Modifier.width(36.dp),
            color = titleColor,
            fontSize = textSizeSp(14),
            fontWeight = FontWeight.SemiBold,
            lineHeight = textSizeSp(18),
            softWrap = false,
            maxLines = 1,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = stringResource(labelRes),
            color = descriptionColor,
            fontSize = textSizeSp(14),
            lineHeight = textSizeSp(18),
        )
    }
}

/**
 * Bottom row of actions for selected books. Each action gets an equal share of the 72dp row
 * through ActionItem. The enabled flag applies to every action at once, testIdForAction tags each
 * action, and title tags the whole sheet.
 */
@Composable
fun ActionSheet(
    actions: List<ShelfItemAction>,
    enabled: Boolean,
    onAction: (ShelfItemAction) -> Unit,
    title: String,
    testIdForAction: (ShelfItemAction) -> String,
    modifier: Modifier = Modifier,
) {
    // resolveThemeColorFallback resolves exactly like resolveThemeColor, attribute first and hex
    // value only when the theme lacks it.
    val backgroundColor = resolveThemeColorFallback(Color(0xFFFFFFFF), R.attr.theme_bg_color_white_121417)
    val dividerColor = resolveThemeColorFallback(Color(0xFFE2E4E5), R.attr.theme_wd_border_secondary)
    val textColor = resolveThemeColorFallback(Color(0xFF202327), R.attr.theme_wd_text_primary)
    val iconColor = resolveThemeColorFallback(Color(0xFF585C66), R.attr.theme_wd_icon_primary)
    val dangerColor = resolveThemeColorFallback(Color(0xFFE5483A), R.attr.theme_wd_text_error)
    val disabledColor = resolveThemeColorFallback(Color(0xFFC1C5CC), R.attr.theme_wd_text_disable)

    // Background is applied before navigationBarsPadding, so the fill extends under the navigation
    // bar while the actions are laid out above it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(backgroundColor)
            .navigationBarsPadding()
            .testId { title },
    ) {
        Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(dividerColor))
        Row(
            modifier = Modifier.fillMaxWidth().height(72.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The index check yields n-1 spacers for n actions, and an empty list leaves an empty
            // 72dp bar.
            actions.forEachIndexed { index, action ->
                if (index > 0) Spacer(modifier = Modifier.width(8.dp))
                ActionItem(
                    action = action,
                    enabled = enabled,
                    iconColor = iconColor,
                    textColor = textColor,
                    dangerColor = dangerColor,
                    disabledColor = disabledColor,
                    testId = testIdForAction(action),
                    onClick = { onAction(action) },
                )
            }
        }
    }
}

/**
 * One action cell. The RowScope receiver is what allows weight(1f), so it can only be called
 * inside a Row. Its colors come from one of four styles chosen from enabled and from whether the
 * action is REMOVE_FROM_SHELF.
 */
@Composable
fun RowScope.ActionItem(
    action: ShelfItemAction,
    enabled: Boolean,
    iconColor: Color,
    textColor: Color,
    dangerColor: Color,
    disabledColor: Color,
    testId: String,
    onClick: () -> Unit,
) {
    val isDanger = action == ShelfItemAction.REMOVE_FROM_SHELF
    // Worked case: REMOVE_FROM_SHELF with enabled false skips the first two branches and lands on
    // DISABLED_DANGER. Its icon and label then use the danger color at 30% alpha rather than the
    // plain disabled gray.
    val style = when {
        enabled && isDanger -> ShelfActionStyle.DANGER
        enabled -> ShelfActionStyle.NORMAL
        isDanger -> ShelfActionStyle.DISABLED_DANGER
        else -> ShelfActionStyle.DISABLED
    }
    // Icon tint and label color both derive only from style through the same four-way mapping, so
    // a new style value needs a branch in each.
    val tint = when (style) {
        ShelfActionStyle.NORMAL -> iconColor
        ShelfActionStyle.DANGER -> dangerColor
        ShelfActionStyle.DISABLED -> disabledColor
        ShelfActionStyle.DISABLED_DANGER -> dangerColor.copy(alpha = 0.3f)
    }
    val labelColor = when (style) {
        ShelfActionStyle.NORMAL -> textColor
        ShelfActionStyle.DANGER -> dangerColor
        ShelfActionStyle.DISABLED -> disabledColor
        ShelfActionStyle.DISABLED_DANGER -> dangerColor.copy(alpha = 0.3f)
    }

    // The clickable follows enabled, so a disabled cell is still drawn but ignores taps.
    Box(
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight()
            .testId { testId }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = enabled,
                onClick = { onClick() },
            ),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // An exhaustive when over ShelfItemAction; adding an action requires an icon here and
            // a label in the when below.
            val iconRes = when (action) {
                ShelfItemAction.REMOVE_FROM_SHELF -> R.drawable.ic_sign_out
                ShelfItemAction.REMOVE_FROM_GROUP -> R.drawable.ic_folder_minus
                ShelfItemAction.MOVE_TO_FOLDER -> R.drawable.ic_folder_input
            }
            // contentDescription is null, so the Text below is the only readable label for the
            // cell.
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                colorFilter = ColorFilter.tint(tint),
            )
            Spacer(modifier = Modifier.height(4.dp))
            val labelRes = when (action) {
                ShelfItemAction.REMOVE_FROM_SHELF -> R.string.shelf_action_remove_from_shelf
                ShelfItemAction.REMOVE_FROM_GROUP -> R.string.shelf_remove_from_group_confirm
                ShelfItemAction.MOVE_TO_FOLDER -> R.string.shelf_action_add_to_folder
            }
            Text(
                text = stringResource(labelRes),
                color = labelColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                lineHeight = 16.sp,
            )
        }
    }
}

/**
 * Trailing icon-and-text button. The selected parameter works as an enabled flag, switching
 * between normal and disabled colors and turning clicks on or off together.
 */
@Composable
fun SelectButton(
    iconColor: Color,
    textColor: Color,
    disabledColor: Color,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val tint = if (selected) iconColor else disabledColor
    val labelColor = if (selected) textColor else disabledColor
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
            .testId { ShelfTestIds.HEADER_TRAILING_ACTION }
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                enabled = selected,
                onClick = { onClick() },
            ),
        contentAlignment = Alignment.CenterEnd,
    ) {
        Row(
            modifier = Modifier,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_info_done),
                contentDescription = null,
                modifier = Modifier.size(17.dp),
                colorFilter = ColorFilter.tint(tint),
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(text = stringResource(R.string.shelf_select), color = labelColor, fontSize = 14.sp)
        }
    }
}

/**
 * Folder toolbar with a manage button on the left and a select button on the right, plus an
 * optional popup menu. The manage button records its position in menuAnchor, converted to screen
 * coordinates. PopupMenu is drawn from that anchor whenever showMenu is true. Opening and closing
 * the menu is left to the caller through onManageClick and onMenuDismiss.
 */
@Composable
fun GroupActionBar(
    manageEnabled: Boolean,
    showMenu: Boolean,
    onManageClick: () -> Unit,
    onMenuItemClick: (GroupManageMenuItem) -> Unit,
    onMenuDismiss: () -> Unit,
    onSelectClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = resolveThemeColor(Color(0xFFFFFFFF), R.attr.theme_bg_color_white_121417)
    val textColor = resolveThemeColor(Color(0xFF202327), R.attr.theme_wd_text_primary)
    val iconColor = resolveThemeColor(Color(0xFF585C66), R.attr.theme_wd_icon_primary)
    val dividerColor = resolveThemeColor(Color(0xFFF1F2F3), R.attr.theme_wd_border_tertiary)
    val view = LocalView.current
    // menuAnchor starts as Rect.Zero, so a menu shown before the first layout pass would open at
    // offset zero.
    var menuAnchor by remember { mutableStateOf(Rect.Zero) }

    Column(modifier = modifier.fillMaxWidth().background(backgroundColor)) {
        Row(
            modifier = Modifier.fillMaxWidth().height(44.dp).padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The anchor is rewritten on every placement of the manage row. Because PopupMenu
            // reads this state, a new position recomposes the menu.
            Row(
                modifier = Modifier
                    .testId { ShelfTestIds.FOLDER_MANAGE }
                    .clickable { onManageClick() }
                    .onGloballyPositioned { menuAnchor = offsetToWindow(it.boundsInWindow(), view) },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_square_pen),
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    colorFilter = ColorFilter.tint(iconColor),
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(R.string.shelf_manage_group),
                    color = textColor,
                    fontSize = 14.sp,
                )
            }
            Spacer(modifier = Modifier.weight(1f))
            // With manageEnabled false, the select row is drawn at 40% alpha and its clickable is
            // turned off; the manage row has no such flag and is always clickable.
            Row(
                modifier = Modifier
                    .alpha(if (manageEnabled) 1f else 0.4f)
                    .testId { ShelfTestIds.FOLDER_SELECT }
                    .clickable(enabled = manageEnabled) { onSelectClick() },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_circle_check),
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    colorFilter = ColorFilter.tint(iconColor),
                )
                Spacer(modifier = Modifier.width(4.dp))
                Text(
                    text = stringResource(R.string.shelf_select),
                    color = textColor,
                    fontSize = 14.sp,
                )
            }
        }
        Box(modifier = Modifier.fillMaxWidth().height(0.5.dp).background(dividerColor))
    }
    // The menu entries are fixed, rename and dissolve, each with its own test id. Only the
    // trailing argument differs: false for rename and true for dissolve.
    if (showMenu) {
        PopupMenu(
            menuAnchor,
            listOf(
                GroupManageMenuItem(
                    R.drawable.ic_text_cursor_input,
                    R.string.shelf_change_group_name,
                    "screen.shelf.folder.rename_group",
                    false,
                ),
                GroupManageMenuItem(
                    R.drawable.ic_trash,
                    R.string.shelf_dissolve_group_confirm,
                    "screen.shelf.folder.dissolve_group",
                    true,
                ),
            ),
            onMenuItemClick,
            onMenuDismiss,
        )
    }
}

/**
 * Shows the menu inside a full-screen Dialog. usePlatformDefaultWidth false drops the platform's
 * width limit. A full-size, ripple-free box dismisses on any tap outside the menu, and the menu is
 * offset so its top-left corner sits at the anchor's bottom-left.
 */
@Composable
fun PopupMenu(
    anchorBounds: Rect,
    items: List<GroupManageMenuItem>,
    onItemClick: (GroupManageMenuItem) -> Unit,
    onDismiss: () -> Unit,
) {
    // The anchor is in pixels and offset takes dp, so each edge is divided by density; at density
    // 2.0 an anchor bottom of 300px places the menu 150dp down.
    val density = LocalDensity.current
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Taps on a menu row hit that row's own clickable first, so only taps outside the rows
        // reach this onDismiss.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = { onDismiss() },
                ),
        ) {
            // The anchor is in screen coordinates; the menu opens below it.
            MenuItemList(
                items = items,
                onItemClick = onItemClick,
                modifier = Modifier.offset(
                    x = with(density) { anchorBounds.left.toDp() },
                    y = with(density) { anchorBounds.bottom.toDp() },
                ),
            )
        }
    }
}

/**
 * Card that lists the menu rows. IntrinsicSize.Max makes every row as wide as the widest one, with
 * 140dp as the minimum.
 */
@Composable
fun MenuItemList(
    items: List<GroupManageMenuItem>,
    onItemClick: (GroupManageMenuItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    val backgroundColor = resolveThemeColor(Color(0xFFFFFFFF), R.attr.theme_bg_color_white_121417)
    val textColor = resolveThemeColor(Color(0xFF202327), R.attr.theme_wd_text_primary)
    val iconColor = resolveThemeColor(Color(0xFF585C66), R.attr.theme_wd_icon_primary)
    val dangerColor = resolveThemeColor(Color(0xFFEF4444), R.attr.theme_wd_text_error)
    val dividerColor = resolveThemeColor(Color(0xFFE2E4E5), R.attr.theme_wd_border_secondary)

    // shadow is applied before clip, so the shadow is drawn outside the rounded card instead of
    // being cut off by it.
    Column(
        modifier = modifier
            .width(IntrinsicSize.Max)
            .widthIn(min = 140.dp)
            .shadow(12.dp, RoundedCornerShape(12.dp))
            .clip(RoundedCornerShape(12.dp))
            .background(backgroundColor),
    ) {
        // isDanger switches both the icon tint and the text to dangerColor.
        items.forEachIndexed { index, item ->
            val labelColor = if (item.isDanger) dangerColor else textColor
            val tint = if (item.isDanger) dangerColor else iconColor
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .testId { item.testId }
                    .clickable { onItemClick(item) }
                    .padding(horizontal = 16.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(item.icon),
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    colorFilter = ColorFilter.tint(tint),
                )
                Spacer(modifier = Modifier.width(10.dp))
                Text(text = stringResource(item.label), color = labelColor, fontSize = 16.sp)
            }
            // Dividers go only between rows: two items give one divider, one item gives none, and
            // an empty list leaves an empty card at the minimum width.
            if (index < items.lastIndex) {
                Box(
                    modifier = Modifier
                        .padding(horizontal = 12.dp)
                        .fillMaxWidth()
                        .height(0.5.dp)
                        .background(dividerColor),
                )
            }
        }
    }
}

/**
 * Converts a dp number to sp through the current density, which cancels the user's font scale. At
 * fontScale 1.3, 14 becomes about 10.8sp, which still renders at 14dp.
 */
@Composable
fun textSizeSp(textSize: Int): TextUnit = with(LocalDensity.current) { textSize.dp.toSp() }

/**
 * Looks up a color attribute in the current theme and caches the result per attribute and theme.
 * resolveAttribute with resolveRefs true follows references. When the result points at a resource,
 * the color is read through getColor; otherwise the attribute held a literal color whose ARGB int
 * is in data. If the theme does not define the attribute, fallback is returned.
 */
@Composable
fun resolveThemeColor(fallback: Color, attr: Int): Color {
    val context = LocalContext.current
    val theme = context.theme
    // Only attr and theme are remember keys, so a new fallback for the same pair does not trigger
    // a new lookup.
    return remember(attr, theme) {
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(attr, typedValue, true)) {
            if (typedValue.resourceId != 0) {
                Color(context.getColor(typedValue.resourceId))
            } else {
                Color(typedValue.data)
            }
        } else {
            fallback
        }
    }
}

/**
 * Same lookup, caching and fallback rules as resolveThemeColor, line for line; the onboarding
 * overlay is the caller that uses this variant.
 */
@Composable
fun resolveThemeColorCached(fallback: Color, attr: Int): Color {
    val context = LocalContext.current
    val theme = context.theme
    return remember(attr, theme) {
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(attr, typedValue, true)) {
            if (typedValue.resourceId != 0) {
                Color(context.getColor(typedValue.resourceId))
            } else {
                Color(typedValue.data)
            }
        } else {
            fallback
        }
    }
}

/**
 * Again the same lookup and caching as resolveThemeColor; ActionSheet is the caller that uses this
 * variant.
 */
@Composable
fun resolveThemeColorFallback(fallback: Color, attr: Int): Color {
    val context = LocalContext.current
    val theme = context.theme
    return remember(attr, theme) {
        val typedValue = TypedValue()
        if (context.theme.resolveAttribute(attr, typedValue, true)) {
            if (typedValue.resourceId != 0) {
                Color(context.getColor(typedValue.resourceId))
            } else {
                Color(typedValue.data)
            }
        } else {
            fallback
        }
    }
}

/**
 * Full-screen onboarding layer. It fades in, dims everything around a highlighted area and places
 * an explanation card with one TabLabel per tab below that area. It blocks taps to the content
 * beneath and closes only through the done button, which calls onDismiss.
 */
@Composable
fun ShelfOnboardingOverlay(
    highlightBounds: Rect?,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val density = LocalDensity.current
    val cardColor = resolveThemeColorCached(Color(0xFFFFFFFF), R.attr.theme_bg_color_white_121417)
    val titleColor = resolveThemeColorCached(Color(0xFF202327), R.attr.theme_wd_text_primary)
    val subtitleColor = resolveThemeColorCached(Color(0xFF585C66), R.attr.theme_wd_text_secondary)
    val descriptionColor = resolveThemeColorCached(Color(0xFFA4A9B2), R.attr.theme_wd_text_tertiary)
    val brandColor = colorResource(R.color.brand_wd)

    // visible starts false, and LaunchedEffect(Unit) flips it once after the first composition.
    // rootAlpha then animates from 0 to 1 over 400ms each time the overlay enters composition.
    var visible by remember { mutableStateOf(false) }
    LaunchedEffect(Unit) {
        visible = true
    }
    val rootAlpha by animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(durationMillis = 400, easing = FastOutSlowInEasing),
        label = "onboarding-root-alpha",
    )

    // These sizes are converted to pixels because highlightBounds and the spotlight drawing both
    // work in pixels.
    val outline = with(density) { 4.dp.toPx() }
    val cardGap = with(density) { 16.dp.toPx() }
    val horizontalInset = with(density) { 16.dp.toPx() }

    // Grows the tab row bounds by the outline, trims the side insets and keeps the area non-negative.
    val highlight = highlightBounds?.takeIf { it.bottom - it.top > 0f }?.let { bounds ->
        val left = (bounds.left - outline + horizontalInset).coerceAtLeast(0f)
        // A zero-height or null area becomes null, which leads to a full scrim. Worked example at
        // density 2.0 (outline 8px, inset 32px): bounds 32, 200, 688, 300 become left 56, top 192,
        // right 664, bottom 308. Clamping right and bottom to left and top keeps the area from
        // inverting on a very narrow row.
        val top = (bounds.top - outline).coerceAtLeast(0f)
        val right = (bounds.right + outline - horizontalInset).coerceAtLeast(left)
        val bottom = (bounds.bottom + outline).coerceAtLeast(top)
        HighlightArea(left, top, right, bottom)
    }

    // The empty clickable consumes taps so nothing behind the overlay reacts, and the alpha fades
    // the scrim and the card together.
    Box(
        modifier = modifier
            .fillMaxSize()
            .alpha(rootAlpha)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {},
            )
            .testId { ShelfTestIds.ONBOARDING_ROOT },
        contentAlignment = Alignment.TopStart,
    ) {
        SpotlightOverlay(highlight)
        // cardTop uses the raw highlightBounds, not the adjusted highlight. At density 2.0, a
        // bottom of 300px plus 8px outline and 32px gap gives 340px, which is 170dp. Without a
        // positive bottom, the card sits 120dp down.
        val cardTop = if (highlightBounds != null && highlightBounds.bottom > 0f) {
            with(density) { (highlightBounds.bottom + outline + cardGap).toDp() }
        } else {
            120.dp
        }
        // offset moves the card and the done button down together without changing the column's
        // measured size.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .offset(y = cardTop),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(8.dp, RoundedCornerShape(16.dp))
                    .clip(RoundedCornerShape(16.dp))
                    .background(cardColor)
                    .padding(20.dp),
            ) {
                Text(
                    text = stringResource(R.string.shelf_onboarding_title),
                    color = titleColor,
                    fontSize = textSizeSp(18),
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(modifier = Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.shelf_onboarding_subtitle),
                    color = subtitleColor,
                    fontSize = textSizeSp(14),
                    lineHeight = textSizeSp(20),
                )
                Spacer(modifier = Modifier.height(14.dp))
                TabLabel(ShelfFilter.ALL, R.string.shelf_onboarding_all_desc, brandColor, descriptionColor)
                Spacer(modifier = Modifier.height(10.dp))
                TabLabel(ShelfFilter.CATEGORY, R.string.shelf_onboarding_category_desc, brandColor, descriptionColor)
                Spacer(modifier = Modifier.height(10.dp))
                TabLabel(ShelfFilter.TRIAL, R.string.shelf_onboarding_trial_desc, brandColor, descriptionColor)
                Spacer(modifier = Modifier.height(10.dp))
                TabLabel(ShelfFilter.PURCHASED, R.string.shelf_onboarding_purchased_desc, brandColor, descriptionColor)
            }
            Spacer(modifier = Modifier.height(12.dp))
            // The done button is the only path to onDismiss; taps elsewhere on the overlay are
            // swallowed by the root clickable.
            Box(
                modifier = Modifier
                    .height(38.dp)
                    .clip(RoundedCornerShape(1000.dp))
                    .background(brandColor)
                    .padding(horizontal = 40.dp)
                    .testId { ShelfTestIds.ONBOARDING_DONE }
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { onDismiss() },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = stringResource(R.string.shelf_onboarding_done),
                    color = Color.White,
                    fontSize = textSizeSp(16),
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}

/**
 * Draws a 60% black scrim across the whole canvas. When given an area, it leaves that rounded
 * rectangle undimmed and strokes a 2dp white outline around it.
 */
@Composable
fun SpotlightOverlay(highlight: HighlightArea?) {
    val density = LocalDensity.current
    val cornerRadius = with(density) { 8.dp.toPx() }
    val borderWidth = with(density) { 2.dp.toPx() }
    Canvas(modifier = Modifier.fillMaxSize()) {
        val scrimColor = Color.Black.copy(alpha = 0.6f)
        if (highlight == null) {
            drawRect(scrimColor)
        } else {
            // The hole uses 8dp corners in the same pixel space as the highlight rectangle.
            val hole = Path().apply {
                addRoundRect(
                    RoundRect(
                        left = highlight.left,
                        top = highlight.top,
                        right = highlight.right,
                        bottom = highlight.bottom,
                        cornerRadius = CornerRadius(cornerRadius),
                    ),
                )
            }
            // Dims everything except the highlighted area, then outlines it.
            clipPath(hole, clipOp = ClipOp.Difference) {
                // ClipOp.Difference limits this fill to everything outside the hole, so the
                // spotlighted area stays clear.
                drawRect(scrimColor)
            }
            // The stroke is centred on the path edge, so half its width falls inside the clear
            // area and half over the scrim.
            drawPath(hole, color = Color.White, style = Stroke(width = borderWidth))
        }
    }
}

/**
 * Hosts the caller's RecyclerView adapter inside Compose, with a vertical LinearLayoutManager and
 * a test tag that callers can override.
 */
@Composable
fun ShelfBookList(
    bookAdapter: ShelfBookAdapter,
    modifier: Modifier = Modifier,
    testTag: String = "screen.shelf.book_list.content",
) {
    // factory builds the RecyclerView once per view instance. update runs on recomposition and
    // reattaches only when a different adapter object arrives, compared by identity with !==, so
    // passing the same adapter again leaves the view alone.
    AndroidView(
        factory = { context ->
            RecyclerView(context).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = bookAdapter
            }
        },
        modifier = modifier.fillMaxSize().testId { testTag },
        update = { recyclerView ->
            if (recyclerView.adapter !== bookAdapter) {
                recyclerView.adapter = bookAdapter
            }
        },
    )
}

/**
 * Opens FolderBookListActivity with the book serialized to a JSON string under the extra key
 * ShelfBookBean. The receiving side must read that key and decode it with the BookProgress
 * serializer.
 */
fun startFolderBookList(context: Context, shelfArchiveItemEntity: BookProgress) {
    val intent = Intent(context, FolderBookListActivity::class.java)
    intent.putExtra("ShelfBookBean", appJson.encodeToString(BookProgress.Companion.serializer(), shelfArchiveItemEntity))
    context.startActivity(intent)
}

// Converts window-relative bounds into screen coordinates.
fun offsetToWindow(bounds: Rect, view: View): Rect {
    // The difference between the view's screen and window positions is the window's own offset on
    // screen, and adding it to each edge shifts the rect. Example: a view at screen (16, 148) and
    // in-window (16, 100) gives dx 0 and dy 48, so a top of 200 becomes 248.
    val screen = IntArray(2)
    val window = IntArray(2)
    view.getLocationOnScreen(screen)
    view.getLocationInWindow(window)
    val dx = (screen[0] - window[0]).toFloat()
    val dy = (screen[1] - window[1]).toFloat()
    return Rect(
        left = bounds.left + dx,
        top = bounds.top + dy,
        right = bounds.right + dx,
        bottom = bounds.bottom + dy,
    )
}

/**
 * Asks the current host view for focus after every successful composition of the caller, since
 * SideEffect runs on each recomposition rather than only once.
 */
@Composable
fun ViewFocusEffect() {
    val view = LocalView.current
    SideEffect {
        view.requestFocus()
    }
}
