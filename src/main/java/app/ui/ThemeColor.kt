package app.ui

import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import theme.ThemeColors

/** The colour that the current theme gives [attr]; [Color.Unspecified] when the theme lacks it. */
@Composable
fun themeColor(@AttrRes attr: Int): Color = ThemeColors.attrColor(Color.Unspecified, attr)
