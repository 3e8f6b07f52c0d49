package readeroption

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.AttrRes
import theming.setImageTintAttr
import theming.setTextColorAttr

/**
 * The reader's text-action panel, built in code: the upper panel holds the title, the hint and the
 * close button; the lower panel holds the rows of colour, style and icon actions.
 */
class TextActionLayout(context: Context) : LinearLayout(context) {
    val titleTextView = TextView(context)
    val hintTextView = TextView(context)
    val closeButton = ImageView(context)
    val colorGroup = LinearLayout(context)
    val styleGroup = LinearLayout(context)
    val iconGroup = LinearLayout(context)
    val upperPanel = LinearLayout(context)
    val lowerPanel = LinearLayout(context)

    init {
        orientation = VERTICAL
        upperPanel.orientation = VERTICAL
        lowerPanel.orientation = VERTICAL
        upperPanel.addView(titleTextView)
        upperPanel.addView(hintTextView)
        upperPanel.addView(closeButton)
        lowerPanel.addView(colorGroup)
        lowerPanel.addView(styleGroup)
        lowerPanel.addView(iconGroup)
        addView(upperPanel)
        addView(lowerPanel)
    }

    companion object {
        /** Gives every direct child of [group] the colour [attr]: text for a TextView, tint for an ImageView. */
        @JvmStatic
        fun tintChildren(group: ViewGroup, @AttrRes attr: Int) {
            for (i in 0 until group.childCount) {
                when (val child = group.getChildAt(i)) {
                    is TextView -> setTextColorAttr(child, attr)
                    is ImageView -> setImageTintAttr(child, attr)
                }
            }
        }
    }
}
