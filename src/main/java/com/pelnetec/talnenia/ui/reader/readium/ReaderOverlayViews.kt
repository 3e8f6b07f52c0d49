package com.pelnetec.talnenia.ui.reader.readium

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.constants.ThemePalette
import com.pelnetec.talnenia.R
import theming.setImageTintAttr
import theming.setTextColorAttr

/*
 * The reader's overlay views that the theme switch restyles (ReaderToolbarActionHandler), built in
 * code: the link preview, the note summary popup, the page bookmark mark and the floating action
 * icon's tint.
 */

/** Preview of a tapped link: a panel (child 0) with the back icon, the link's title and its target. */
class LinkPreviewLayout(context: Context) : FrameLayout(context) {
    val titleTextView = TextView(context)
    val linkTextView = TextView(context)

    init {
        val panel = LinearLayout(context)
        panel.orientation = LinearLayout.VERTICAL
        val backIcon = ImageView(context)
        backIcon.id = R.id.option_link_back_icon
        panel.addView(backIcon)
        panel.addView(titleTextView)
        panel.addView(linkTextView)
        addView(panel)
    }
}

/**
 * Popup with a note's summary: the text above or below the main container, and an arrow (triangle)
 * on the side that points at the anchor.
 */
class SummaryPopup(context: Context) : LinearLayout(context) {
    val topTriangleImageView = ImageView(context)
    val topSummeryTextView = TextView(context)
    val mainContainerView: View = FrameLayout(context)
    val bottomSummeryTextView = TextView(context)
    val bottomTriangleImageView = ImageView(context)

    /** Horizontal position of the arrow, in pixels from the popup's left edge. */
    var arrowPosition: Float = 0f
        private set

    init {
        orientation = VERTICAL
        addView(topTriangleImageView)
        addView(topSummeryTextView)
        addView(mainContainerView)
        addView(bottomSummeryTextView)
        addView(bottomTriangleImageView)
    }

    /** Gives the lower summary the same theme colour as the upper one. */
    fun applyThemeColors() {
        setTextColorAttr(bottomSummeryTextView, R.attr.theme_text_color_white)
    }

    /** Moves both arrows so their centre sits at [position]. */
    fun placeArrow(position: Float) {
        arrowPosition = position
        for (arrow in listOf(topTriangleImageView, bottomTriangleImageView)) {
            arrow.translationX = position - arrow.width / 2f
        }
    }
}

/** The bookmark mark in the page corner, drawn in the theme's accent colour. */
class PageMarkView(context: Context) : View(context) {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = markColor() }

    /** The accent (ring) colour of the reader's current theme. */
    fun markColor(): Int {
        val theme = (context as? ReadiumReaderActivity)?.currentTheme() ?: ThemePalette.DEFAULT
        return Color.parseColor(theme.ringHex)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }
}

/** Tints the floating action icon with the theme's icon colour. */
internal fun applyThemeTint(icon: ImageView) {
    setImageTintAttr(icon, R.attr.theme_icon_tint_color_black)
}

/** Cover laid over the page; it takes the page colour of the [theme] it is given. */
class PageOverlayView(context: Context) : View(context) {
    var theme: ThemePalette = ThemePalette.DEFAULT
        set(value) {
            field = value
            setBackgroundColor(ThemeUtils.contentColor(value))
        }
}
