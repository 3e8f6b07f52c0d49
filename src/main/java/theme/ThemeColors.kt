package theme

import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.shelf.resolveThemeColor

/** Colours of the current activity theme for Compose content. */
object ThemeColors {

    /** The colour the theme gives [attr] (a colour value or a colour resource), or [fallback]: ShelfScreens' resolveThemeColor. */
    @Composable
    fun attrColor(fallback: Color, @AttrRes attr: Int): Color = resolveThemeColor(fallback, attr)
}
