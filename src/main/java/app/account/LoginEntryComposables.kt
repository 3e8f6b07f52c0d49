/*
 * Renders the login entry screen in Compose: a top bar, an optional app logo, a scrollable list of
 * saved accounts in two sections, and a bottom block of login methods. LoginEntryScreen reads one
 * LoginEntryUiState and passes its flags (isLoading, isManaging, loadingCardId, hasAnyCards,
 * thirdPartyTypes) down to accountSection, AccountCard and LoginMethodsSection. Those composables
 * only render state and forward taps through the callbacks they are given; none of them changes
 * state. The account list and the bottom block both depend on one LazyListState: while the list
 * can still scroll forward, its bottom edge fades out and a divider is drawn above the login
 * methods. errorMessageRes turns an AccountError category into a string resource for display.
 */
@file:JvmName("LoginEntryComposables")

package app.account

import android.widget.ImageView
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import app.entity.OAuthProvider
import app.imageload.loadImage
import app.login.AuthNavigationState as NavigationStyle
import app.register.TopBar as AuthTopBar
import app.ui.clickableNoIndication
import app.util7.autoTestTag as automationId
import p67.fox.Client
import app.ui.themeColor
import com.pelnetec.talnenia.R

// Display strings for an error category; Silent maps to none.
fun AccountError.errorMessageRes(): Int? =
  when (this) {
    // The when is an expression with no else branch, so every AccountError case must be listed;
    // Silent gives null, which tells the caller to show no message.
    AccountError.Silent -> null
    AccountError.NoAccount -> R.string.google_login_no_account
    AccountError.ProviderUnavailable -> R.string.google_login_unavailable
    AccountError.ServerNotConfigured -> R.string.google_login_server_not_configured
    AccountError.TokenRejected -> R.string.google_login_token_rejected
    AccountError.IdentityRevoked -> R.string.google_login_identity_revoked
    AccountError.IdentityConflict -> R.string.google_login_identity_conflict
    AccountError.AccountRestricted -> R.string.google_login_account_restricted
    // RateLimited and Network reuse general app strings instead of the Google-specific ones used
    // by the other cases.
    AccountError.RateLimited -> R.string.tip_operation_too_frequent
    AccountError.Network -> R.string.no_network_connect
    AccountError.Retry -> R.string.google_login_retry
  }

/**
 * One row per saved account. The flags take priority in this order: loading dims the row and shows
 * a spinner, managing disables the row tap and shows a delete button, and enabled turns off both
 * the row tap and the delete tap.
 */
@Composable
internal fun AccountCard(
  account: AccountItem,
  loading: Boolean,
  managing: Boolean,
  enabled: Boolean,
  tag: String,
  removeTag: String,
  onClick: () -> Unit,
  onRemoveClick: () -> Unit,
) {
  // The row keeps its own interaction source so that its press state can drive the scale and the
  // tint; indication = null turns off the default ripple.
  val interactionSource = remember { MutableInteractionSource() }
  val isPressed by interactionSource.collectIsPressedAsState()
  // Pressing shrinks the card slightly and tints its background.
  val scale = if (isPressed) 0.99f else 1f
  // Modifier order matters here. The scale layer comes before clip and background, so the rounded
  // tinted shape scales as a whole. The background comes before alpha, so the press tint is not
  // dimmed while loading. Clickable comes before padding, so the full 16dp padding area responds
  // to taps.
  Row(
    modifier =
      Modifier
        .fillMaxWidth()
        .automationId { tag }
        .graphicsLayer {
          scaleX = scale
          scaleY = scale
        }
        .clip(RoundedCornerShape(12.dp))
        .background(if (isPressed) colorResource(R.color.brand_wd).copy(alpha = 0.08f) else Color.Transparent)
        .clickable(
          interactionSource = interactionSource,
          indication = null,
          enabled = enabled && !managing,
          onClick = { onClick() },
        )
        .alpha(if (loading) 0.6f else 1f)
        .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    AccountInitials(account = account)
    Spacer(modifier = Modifier.width(16.dp))
    Column(modifier = Modifier.weight(1f)) {
      Row(verticalAlignment = Alignment.CenterVertically) {
        // The headline falls back to subtitle when email is null or empty, so an account without
        // an email shows the subtitle on both lines. weight(1f, fill = false) lets a long headline
        // shrink and ellipsize so the badge stays visible, while a short one does not push the
        // badge to the far edge.
        Text(
          text = account.email.orEmpty().ifEmpty { account.subtitle },
          modifier = Modifier.weight(1f, fill = false),
          color = themeColor(R.attr.theme_wd_text_primary),
          fontSize = 15.sp,
          fontWeight = FontWeight.SemiBold,
          overflow = TextOverflow.Ellipsis,
          maxLines = 1,
        )
        // The last-login badge is hidden while managing. An empty userId still works as the
        // badge's tag prefix.
        if (account.isLastLogin && !managing) {
          Spacer(modifier = Modifier.width(8.dp))
          LastLoginBadge(tag = account.userId.orEmpty())
        }
      }
      Spacer(modifier = Modifier.height(8.dp))
      Text(
        text = account.subtitle,
        color = themeColor(R.attr.theme_wd_text_secondary),
        fontSize = 13.sp,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
      )
    }
    // Loading is checked first, so a card that is loading shows the spinner and never the delete
    // button, even while managing.
    if (loading) {
      Spacer(modifier = Modifier.width(12.dp))
      CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        color = colorResource(R.color.brand_wd),
        strokeWidth = 2.dp,
        trackColor = themeColor(R.attr.theme_wd_border_secondary),
      )
    } else if (managing) {
      Spacer(modifier = Modifier.width(12.dp))
      // A 48dp box around the 20dp icon gives a larger tap target. Its enabled flag ignores
      // managing, because this branch is only reached while managing.
      Box(
        modifier =
          Modifier
            .size(48.dp)
            .automationId { removeTag }
            .clickableNoIndication(enabled = enabled, onClick = onRemoveClick),
        contentAlignment = Alignment.Center,
      ) {
        Image(
          painter = painterResource(R.drawable.ic_login_entry_delete),
          contentDescription = stringResource(R.string.label_delete),
          modifier = Modifier.size(20.dp),
          colorFilter = ColorFilter.tint(themeColor(R.attr.theme_wd_text_tertiary)),
        )
      }
    }
  }
}

/**
 * Draws a 46dp circle that shows displayDetail as initials, with the avatar image drawn on top
 * when avatarUrl is set.
 */
@Composable
private fun AccountInitials(account: AccountItem) {
  val fallback = themeColor(R.attr.theme_wd_text_tertiary)
  // displayName is parsed as a color string. "#FF5722" becomes that color, while a string such as
  // "Alice" makes parseColor throw, and runCatching then falls back to the tertiary text color.
  val background =
    remember(account.displayName) {
      runCatching { Color(android.graphics.Color.parseColor(account.displayName)) }
        .getOrDefault(fallback)
    }
  Box(
    modifier =
      Modifier
        .automationId { "screen.login_entry.avatar.${account.userId}" }
        .size(46.dp)
        .clip(CircleShape)
        .background(background),
    contentAlignment = Alignment.Center,
  ) {
    Text(
      text = account.displayDetail,
      color = Color.White,
      fontSize = 18.sp,
      fontWeight = FontWeight.SemiBold,
      maxLines = 1,
    )
    // The avatar image covers the initials once it is loaded.
    if (account.avatarUrl.isNotEmpty()) {
      // The factory creates the ImageView once, with center crop. update calls loadImage with the
      // URL, 0 and the current proxy from Client, and it runs again when the composable is
      // recomposed with new values.
      AndroidView(
        factory = { context -> ImageView(context).apply { scaleType = ImageView.ScaleType.CENTER_CROP } },
        modifier = Modifier.size(46.dp),
        update = { view -> view.loadImage(account.avatarUrl, 0, Client.currentProxy()) },
      )
    }
  }
}

/**
 * A full-width 48dp pill button with a leading icon. loading only swaps the icon for a spinner;
 * taps are gated by enabled alone, so the caller must also clear enabled if a loading button
 * should ignore taps.
 */
@Composable
fun LoginOptionButton(
  title: String,
  leadingIcon: Painter,
  leadingIconTint: Color?,
  tag: String?,
  enabled: Boolean,
  onClick: () -> Unit,
  loading: Boolean = false,
) {
  // Like AccountCard, the button keeps its own interaction source, which drives the press tint and
  // the 0.99 scale without a ripple.
  val interactionSource = remember { MutableInteractionSource() }
  val isPressed by interactionSource.collectIsPressedAsState()
  val shape = RoundedCornerShape(24.dp)
  val background =
    if (isPressed) {
      colorResource(R.color.brand_wd).copy(alpha = 0.08f)
    } else {
      themeColor(R.attr.theme_wd_bg_surface)
    }
  // The border is drawn after clip with the same shape, so it follows the rounded outline.
  val border = BorderStroke(1.5.dp, themeColor(R.attr.theme_wd_border_secondary))
  Row(
    modifier =
      Modifier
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
        .automationId { tag.orEmpty() }
        .clickable(
          interactionSource = interactionSource,
          indication = null,
          enabled = enabled,
          onClick = { onClick() },
        )
        .padding(horizontal = 24.dp),
    horizontalArrangement = Arrangement.Center,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The spinner is the same 18dp size as the icon, so the title does not move when loading
    // toggles.
    if (loading) {
      CircularProgressIndicator(
        modifier = Modifier.size(18.dp),
        color = themeColor(R.attr.theme_wd_text_primary),
        strokeWidth = 2.dp,
      )
    } else {
      // A null tint keeps the drawable's own colors, as the Google button does; a non-null tint
      // recolors the whole icon.
      Image(
        painter = leadingIcon,
        contentDescription = null,
        modifier = Modifier.size(18.dp),
        colorFilter = leadingIconTint?.let { ColorFilter.tint(it) },
      )
    }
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

/**
 * Lays out the bottom block. With cards and providers: "or" divider, provider buttons, 16dp gap,
 * then a password text link. With cards only: "or" divider, then a password button. With providers
 * only: provider buttons, "or" divider, then a password link. With neither: a password button
 * alone.
 */
@Composable
private fun LoginMethodsSection(
  uiState: LoginEntryUiState,
  showTopDivider: Boolean,
  onGoogleClick: () -> Unit,
  onPasswordLoginClick: () -> Unit,
) {
  // The divider color is read here, in composition, because themeColor is composable and cannot be
  // called inside the draw lambda below.
  val dividerColor = themeColor(R.attr.theme_wd_text_primary).copy(alpha = 0.1f)
  Column(
    modifier =
      Modifier
        .fillMaxWidth()
        .background(themeColor(R.attr.theme_wd_bg_surface))
        .drawBehind {
          // drawBehind comes before the padding modifiers, so the line spans the full width at y =
          // 0 rather than the padded content width.
          if (showTopDivider) {
            drawLine(dividerColor, Offset.Zero, Offset(size.width, 0f), strokeWidth = 1.dp.toPx())
          }
        }
        .padding(horizontal = 24.dp)
        .padding(bottom = 24.dp),
  ) {
    if (uiState.hasAnyCards) {
      OrDivider(modifier = Modifier.padding(vertical = 24.dp))
    }
    // Only Google gets a button. Other provider types draw nothing, but they still advance the
    // index, which adds the 16dp gap, and they count toward thirdPartyTypes being non-empty.
    uiState.thirdPartyTypes.forEachIndexed { index, provider ->
      if (index > 0) {
        Spacer(modifier = Modifier.height(16.dp))
      }
      // A Google login in progress shows the spinner through loading, while isLoading disables the
      // button during any operation.
      if (provider == OAuthProvider.Google) {
        LoginOptionButton(
          title = stringResource(R.string.auth_google_login),
          leadingIcon = painterResource(R.drawable.ic_google),
          leadingIconTint = null,
          tag = "screen.login_entry.google",
          enabled = !uiState.isLoading,
          onClick = onGoogleClick,
          loading = uiState.isGoogleLoading,
        )
      }
    }
    // The "or" divider appears once: above the buttons when there are cards, otherwise between the
    // provider buttons and the password link.
    if (!uiState.hasAnyCards && uiState.thirdPartyTypes.isNotEmpty()) {
      OrDivider(modifier = Modifier.padding(vertical = 24.dp))
    } else if (uiState.thirdPartyTypes.isNotEmpty()) {
      Spacer(modifier = Modifier.height(16.dp))
    }
    if (uiState.thirdPartyTypes.isEmpty()) {
      LoginOptionButton(
        title = stringResource(R.string.login_entry_password_login),
        leadingIcon = painterResource(R.drawable.ic_login_entry_person),
        leadingIconTint = themeColor(R.attr.theme_wd_text_primary),
        tag = "screen.login_entry.password_entry",
        enabled = !uiState.isLoading,
        onClick = onPasswordLoginClick,
      )
    } else {
      // With other providers shown, password login is a plain text link.
      Box(
        modifier =
          Modifier
            .fillMaxWidth()
            .heightIn(min = 44.dp)
            .automationId { "screen.login_entry.password_login" }
            .clickableNoIndication(enabled = !uiState.isLoading, onClick = onPasswordLoginClick),
        contentAlignment = Alignment.TopCenter,
      ) {
        // TopCenter alignment puts the label at the top of an area at least 44dp tall, which makes
        // the tap target bigger than the text.
        Text(
          text = stringResource(R.string.login_entry_password_login),
          color = themeColor(R.attr.theme_wd_text_secondary),
          fontSize = 14.sp,
          fontWeight = FontWeight.Medium,
        )
      }
    }
  }
}

/**
 * Header row for an account section. The Manage/Done toggle appears only when onManageClick is
 * non-null; managing switches its label and gives it the active color and a heavier weight.
 */
@Composable
private fun SectionHeader(
  title: String,
  managing: Boolean,
  onManageClick: (() -> Unit)?,
) {
  Row(
    modifier = Modifier.fillMaxWidth().heightIn(min = 20.dp).padding(horizontal = 16.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
      text = title,
      modifier = Modifier.weight(1f),
      color = themeColor(R.attr.theme_wd_text_tertiary),
      fontSize = 12.sp,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
    )
    if (onManageClick != null) {
      val label =
        if (managing) {
          stringResource(R.string.login_entry_done)
        } else {
          stringResource(R.string.login_entry_manage)
        }
      Text(
        text = label,
        modifier =
          Modifier
            .automationId { "screen.login_entry.manage" }
            .clickableNoIndication(onClick = onManageClick)
            .padding(start = 12.dp, top = 4.dp, bottom = 4.dp),
        color = themeColor(if (managing) R.attr.theme_wd_text_active else R.attr.theme_wd_text_secondary),
        fontSize = 12.sp,
        fontWeight = if (managing) FontWeight.SemiBold else FontWeight.Medium,
      )
    }
  }
}

/**
 * Small brand-tinted pill. Its automation id is the given tag with ".last_login" appended, so with
 * userId "42" it becomes "42.last_login".
 */
@Composable
private fun LastLoginBadge(tag: String) {
  Text(
    text = stringResource(R.string.login_entry_last_login),
    modifier =
      Modifier
        .automationId { "$tag.last_login" }
        .clip(RoundedCornerShape(10.dp))
        .background(colorResource(R.color.brand_wd).copy(alpha = 0.1f))
        .padding(horizontal = 8.dp, vertical = 2.dp),
    color = colorResource(R.color.brand_wd),
    fontSize = 11.sp,
    fontWeight = FontWeight.SemiBold,
    maxLines = 1,
  )
}

/**
 * The logo block is shown only when there are no account cards. Its tags are parameters so that
 * other screens can reuse it with their own ids.
 */
@Composable
internal fun LoginEntryLogo(
  tag: String = "screen.login_entry.logo",
  imageTag: String = "screen.login_entry.logo_image",
) {
  // The brand color at 30% alpha serves as both the ambient and spot shadow color, which gives the
  // logo a tinted glow.
  val glowColor = colorResource(R.color.brand_wd).copy(alpha = 0.3f)
  Column(
    modifier = Modifier.fillMaxWidth().automationId { tag }.padding(top = 44.dp, bottom = 60.dp),
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    val logoShape = RoundedCornerShape(14.4.dp)
    // shadow comes before clip, so the shadow is drawn outside the rounded 14.4dp shape and is not
    // cut off by it.
    Image(
      painter = painterResource(R.drawable.app_logo),
      contentDescription = null,
      modifier =
        Modifier
          .automationId { imageTag }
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

// Horizontal "or" separator between the account list and the login buttons.
@Composable
internal fun OrDivider(modifier: Modifier) {
  // The two dividers have equal weight, so they split the width left over by the label and its
  // 16dp gaps, keeping the label centered.
  val dividerColor = themeColor(R.attr.theme_wd_text_primary).copy(alpha = 0.08f)
  Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
    HorizontalDivider(modifier = Modifier.weight(1f), thickness = 1.dp, color = dividerColor)
    Spacer(modifier = Modifier.width(16.dp))
    Text(text = stringResource(R.string.auth_or), color = themeColor(R.attr.theme_wd_text_tertiary), fontSize = 12.sp)
    Spacer(modifier = Modifier.width(16.dp))
    HorizontalDivider(modifier = Modifier.weight(1f), thickness = 1.dp, color = dividerColor)
  }
}

/**
 * Top-level screen. The top bar gets !isLoading, so navigation and register are disabled while an
 * operation runs.
 */
@Composable
fun LoginEntryScreen(
  uiState: LoginEntryUiState,
  navigationStyle: NavigationStyle,
  onCloseClick: () -> Unit,
  onRegisterClick: () -> Unit,
  onCardClick: (AccountItem) -> Unit,
  onManageClick: () -> Unit,
  onDeleteClick: (AccountItem) -> Unit,
  onGoogleClick: () -> Unit,
  onPasswordLoginClick: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val quickTitle = stringResource(R.string.login_entry_quick_title)
  val historyTitle = stringResource(R.string.login_entry_history_title)
  val listState = rememberLazyListState()
  // derivedStateOf causes recomposition only when the boolean flips, not on every scroll frame.
  // The value feeds the divider above LoginMethodsSection.
  val listCanScrollForward by remember { derivedStateOf { listState.canScrollForward } }
  Column(
    modifier =
      Modifier
        .fillMaxSize()
        .background(themeColor(R.attr.theme_wd_bg_surface))
        .automationId { "screen.login_entry" },
  ) {
    AuthTopBar(
      navigationStyle,
      stringResource(R.string.label_login),
      stringResource(R.string.label_register),
      "screen.login_entry.back",
      "screen.login_entry.close",
      "screen.login_entry.register",
      onCloseClick,
      onRegisterClick,
      !uiState.isLoading,
      "screen.login_entry.nav_bar",
    )
    if (!uiState.hasAnyCards) {
      LoginEntryLogo()
    }
    // weight(1f, fill = false) lets the list grow only to its content height, capped by the
    // remaining space. A short list therefore keeps the login methods right below it, and a long
    // list scrolls with the methods pinned at the bottom.
    val listModifier =
      Modifier
        .fillMaxWidth()
        .weight(1f, fill = false)
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
          // The gradient goes from transparent to black over the last 24dp. With DstOut, black
          // fully clears the content, so the items fade to nothing at the bottom edge.
          // canScrollForward is read during drawing, so scrolling only triggers a redraw.
          drawContent()
          // Fade out the bottom edge while more items follow.
          if (listState.canScrollForward) {
            drawRect(
              brush =
                Brush.verticalGradient(
                  listOf(Color.Transparent, Color.Black),
                  startY = size.height - 24.dp.toPx(),
                  endY = size.height,
                ),
              blendMode = BlendMode.DstOut,
            )
          }
        }
        .automationId { "screen.login_entry.list" }
    LazyColumn(
      modifier = listModifier,
      state = listState,
      contentPadding =
        PaddingValues(
          start = 24.dp,
          top = if (!uiState.hasAnyCards) 0.dp else 24.dp,
          end = 24.dp,
        ),
    ) {
      // The quick section gets no manage callback and managing = false, so its cards never enter
      // delete mode. Its tag formats are the same as the history section's, so an account listed
      // in both sections gets the same automation id, although the lazy keys differ by prefix.
      accountSection(
        tagPrefix = "screen.login_entry.quick",
        title = quickTitle,
        accounts = uiState.ssoCards,
        uiState = uiState,
        managing = false,
        onManageClick = null,
        onCardClick = onCardClick,
        onDeleteClick = onDeleteClick,
        cardTag = { "screen.login_entry.account.${it.userId}" },
        removeTag = { "screen.login_entry.account.${it.userId}.delete" },
      )
      // Only the history section can toggle managing, through its header.
      accountSection(
        tagPrefix = "screen.login_entry.history",
        title = historyTitle,
        accounts = uiState.historyCards,
        uiState = uiState,
        managing = uiState.isManaging,
        onManageClick = onManageClick,
        onCardClick = onCardClick,
        onDeleteClick = onDeleteClick,
        cardTag = { "screen.login_entry.account.${it.userId}" },
        removeTag = { "screen.login_entry.account.${it.userId}.delete" },
      )
    }
    LoginMethodsSection(
      uiState = uiState,
      showTopDivider = listCanScrollForward,
      onGoogleClick = onGoogleClick,
      onPasswordLoginClick = onPasswordLoginClick,
    )
  }
}

/**
 * Adds one section's header and cards to the LazyColumn. An empty accounts list adds nothing, not
 * even the header.
 */
private fun LazyListScope.accountSection(
  tagPrefix: String,
  title: String,
  accounts: List<AccountItem>,
  uiState: LoginEntryUiState,
  managing: Boolean,
  onManageClick: (() -> Unit)?,
  onCardClick: (AccountItem) -> Unit,
  onDeleteClick: (AccountItem) -> Unit,
  cardTag: (AccountItem) -> String,
  removeTag: (AccountItem) -> String,
) {
  // The early return is what hides the header for a section with no accounts.
  if (accounts.isEmpty()) return
  // Keys are prefixed per section so that the same userId can appear in both sections. A userId
  // repeated within one section would produce duplicate keys, which LazyColumn rejects.
  item(key = tagPrefix + ".title") {
    SectionHeader(title = title, managing = managing, onManageClick = onManageClick)
  }
  // Each card computes its managing state from onManageClick and uiState.isManaging, not from the
  // managing parameter, which only drives the header. loading is true only for the card whose
  // userId equals loadingCardId.
  items(accounts, key = { "$tagPrefix.${it.userId}" }) { account ->
    AccountCard(
      account = account,
      loading = uiState.loadingCardId == account.userId,
      managing = onManageClick != null && uiState.isManaging,
      enabled = !uiState.isLoading,
      tag = cardTag(account),
      removeTag = removeTag(account),
      onClick = { onCardClick(account) },
      onRemoveClick = { onDeleteClick(account) },
    )
  }
}
