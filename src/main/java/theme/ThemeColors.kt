package theme

import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/** Colours of the current activity theme for Compose content. */
object ThemeColors {

    /** The colour the theme gives [attr] (a colour value or a colour resource), or [fallback]. */
    @Composable
    fun attrColor(fallback: Color, @AttrRes attr: Int): Color {
        val context = LocalContext.current
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return fallback
        return when {
            value.resourceId != 0 -> Color(ContextCompat.getColor(context, value.resourceId))
            value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT -> Color(value.data)
            else -> fallback
        }
    }
}
