package theming

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.content.ContextCompat
import app.ui2.applyImageTintAttr
import app.ui2.applyTextColorAttr

/*
 * Styling of views from theme attributes, so the reader's chrome follows the theme the activity
 * was recreated with. An attribute the theme does not define leaves nothing set (null).
 */

/** The drawable that [attr] names in [context]'s theme: a plain color becomes a ColorDrawable. */
fun resolveThemeAttr(context: Context, @AttrRes attr: Int): Drawable? {
    val value = TypedValue()
    if (!context.theme.resolveAttribute(attr, value, true)) return null
    return if (value.resourceId == 0) ColorDrawable(value.data) else ContextCompat.getDrawable(context, value.resourceId)
}

fun setBackgroundAttr(@AttrRes attr: Int, view: View) {
    // A new background may bring its own padding; the view keeps the padding it had.
    val left = view.paddingLeft
    val top = view.paddingTop
    val right = view.paddingRight
    val bottom = view.paddingBottom
    view.background = resolveThemeAttr(view.context, attr)
    view.setPadding(left, top, right, bottom)
}

fun setForegroundAttr(@AttrRes attr: Int, view: View) {
    view.foreground = resolveThemeAttr(view.context, attr)
}

fun setImageAttr(view: ImageView, @AttrRes attr: Int) {
    view.setImageDrawable(resolveThemeAttr(view.context, attr))
}

fun setImageTintAttr(view: ImageView, @AttrRes attr: Int) = view.applyImageTintAttr(attr)

fun setTextColorAttr(view: TextView, @AttrRes attr: Int) = view.applyTextColorAttr(attr)

/** Replaces the seek bar's progress drawable, keeping the bounds the old one was laid out with. */
fun setSeekBarDrawable(seekBar: SeekBar, drawable: Drawable?) {
    val bounds = seekBar.progressDrawable?.bounds
    seekBar.progressDrawable = drawable
    if (bounds != null) drawable?.bounds = bounds
}
