/*
 * Builds the reader panel for text size, font family and the paged or scrolling layout. The second
 * init block registers this view as the click handler for every option, attaches the seek
 * listener, and restores the saved text level, font and layout. onClick steps the size seek bar.
 * It also keeps exactly one font option selected, saving the choice under "BookTextFont" and
 * sending a "FONT_STYLE" event. Layout taps go through onReadingLayoutChosen, which the enable
 * flag gates and which skips a choice that is already stored. The host can hide rows and disable
 * the layout row through the public setters.
 */
package com.pelnetec.talnenia.ui.read.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.reader.readium.ReaderDefaults
import app.epub.ValueDispatcher
import ui.base.ViewEventListener
import io.BookFontStyle
import app.reader.option.OptionSeekListener

class OptionFontLayout(context: Context, attributeSet: AttributeSet?)
    : LinearLayout(context, attributeSet), View.OnClickListener {
    init {
        // Inflation must come first, because the property initializers below call findViewById on
        // the inflated children.
        View.inflate(context, R.layout.option_read_font_size_layout, this)
    }

    val fontPlusTextView: TextView = findViewById(R.id.option_text_size_plus_TextView)
    val fontMinusTextView: TextView = findViewById(R.id.option_text_size_minus_TextView)
    val originalFontTextView: TextView = findViewById(R.id.read_original_font_TextView)
    val systemFontTextView: TextView = findViewById(R.id.read_system_font_TextView)
    val serifFontTextView: TextView = findViewById(R.id.read_serif_font_TextView)
    val fontSizeRow: View = findViewById(R.id.font_size_row)
    val fontFamilyRow: View = findViewById(R.id.font_family_row)
    val readingLayoutRow: LinearLayout = findViewById(R.id.reading_layout_row)
    val readingLayoutPagedTextView: View = findViewById(R.id.reading_layout_paged_TextView)
    val readingLayoutScrollTextView: View = findViewById(R.id.reading_layout_scroll_TextView)
    val seekBar: SeekBar = findViewById(R.id.option_text_size_SeekBar)
    /**
     * Gets "FONT_STYLE" with a BookFontStyle value, and "READING_LAYOUT" with 0 for paged or 1 for
     * scroll.
     */
    var onViewClickListener: ViewEventListener? = null

    // When false, the reading-layout options are greyed out and clicks on them are ignored.
    private var readingLayoutEnabled: Boolean = true

    init {
        fontMinusTextView.setOnClickListener(this)
        fontPlusTextView.setOnClickListener(this)
        originalFontTextView.setOnClickListener(this)
        systemFontTextView.setOnClickListener(this)
        serifFontTextView.setOnClickListener(this)
        readingLayoutPagedTextView.setOnClickListener(this)
        readingLayoutScrollTextView.setOnClickListener(this)
        // The listener is attached before progress is restored, so it also receives the change
        // callback for that initial assignment.
        seekBar.setOnSeekBarChangeListener(OptionSeekListener(this, 1))

        // The level falls back to 5 when unset. SeekBar clamps any stored value to its range.
        seekBar.progress = ValueDispatcher.preferences().getInt("BookTextLevel", 5)
        val font = ValueDispatcher.preferences().getInt("BookTextFont", ReaderDefaults.defaultScale)
        // Any stored value other than the SERIF or DEFAULT value, including the fallback unless it
        // equals one of them, selects the original font.
        if (font == BookFontStyle.SERIF.value) {
            originalFontTextView.isSelected = false
            systemFontTextView.isSelected = false
            serifFontTextView.isSelected = true
        } else if (font == BookFontStyle.DEFAULT.value) {
            originalFontTextView.isSelected = false
            systemFontTextView.isSelected = true
            serifFontTextView.isSelected = false
        } else {
            // ORIGINAL
            originalFontTextView.isSelected = true
            systemFontTextView.isSelected = false
            serifFontTextView.isSelected = false
        }
        // 0 means paged and 1 means scroll. Any other stored value shows paged.
        val initialLayout = ValueDispatcher.preferences().getInt("BookReadingLayout", 0)
        setReadingLayoutSelected(initialLayout)
    }

    override fun onClick(v: View?) {
        if (v == fontPlusTextView) {
            // Plus and minus only change progress, and SeekBar clamps it at either end. Nothing is
            // saved here.
            seekBar.progress++
        } else if(v == fontMinusTextView) {
            seekBar.progress--
        } else if (v == originalFontTextView) {
            originalFontTextView.isSelected = true
            systemFontTextView.isSelected = false
            serifFontTextView.isSelected = false
            // The font is saved before the listener is told, so a handler that reads
            // "BookTextFont" sees the new value.
            val preferences = ValueDispatcher.preferences()
            preferences.editor.putInt("BookTextFont", BookFontStyle.ORIGINAL.value)
            preferences.save()
            onViewClickListener?.onViewEvent(v, "FONT_STYLE", BookFontStyle.ORIGINAL.value)
        } else if (v == systemFontTextView) {
            originalFontTextView.isSelected = false
            systemFontTextView.isSelected = true
            serifFontTextView.isSelected = false
            val preferences = ValueDispatcher.preferences()
            preferences.editor.putInt("BookTextFont", BookFontStyle.DEFAULT.value)
            preferences.save()
            onViewClickListener?.onViewEvent(v, "FONT_STYLE", BookFontStyle.DEFAULT.value)
        } else if (v == serifFontTextView) {
            originalFontTextView.isSelected = false
            systemFontTextView.isSelected = false
            serifFontTextView.isSelected = true
            val preferences = ValueDispatcher.preferences()
            preferences.editor.putInt("BookTextFont", BookFontStyle.SERIF.value)
            preferences.save()
            onViewClickListener?.onViewEvent(v, "FONT_STYLE", BookFontStyle.SERIF.value)
        } else if (v == readingLayoutPagedTextView) {
            // 0 selects paged.
            onReadingLayoutChosen(0, v)
        } else if (v == readingLayoutScrollTextView) {
            // 1 selects scroll.
            onReadingLayoutChosen(1, v)
        }
    }

    /**
     * The flag blocks layout changes in onReadingLayoutChosen, even if a click still reaches
     * onClick.
     */
    fun setReadingLayoutEnabled(enabled: Boolean) {
        readingLayoutEnabled = enabled

        readingLayoutRow.isEnabled = enabled
        readingLayoutPagedTextView.isEnabled = enabled
        readingLayoutScrollTextView.isEnabled = enabled

        // Dim the row when unavailable
        readingLayoutRow.alpha = if (enabled) 1.0f else 0.4f
    }

    fun setFontSettingsVisible(visible: Boolean) {
        // GONE also frees the rows' layout space, unlike INVISIBLE.
        fontSizeRow.visibility = if (visible) VISIBLE else GONE
        fontFamilyRow.visibility = if (visible) VISIBLE else GONE
    }

    fun setReadingLayoutVisible(visible: Boolean) {
        readingLayoutRow.visibility = if (visible) VISIBLE else GONE
    }

    fun setReadingLayoutSelected(storedValue: Int) {
        // Only 1 counts as scroll. For example, a stored 2 selects paged.
        val isScroll = (storedValue == 1)
        readingLayoutPagedTextView.isSelected = !isScroll
        readingLayoutScrollTextView.isSelected = isScroll
    }

    private fun onReadingLayoutChosen(newValue: Int, clickedView: View?) {
        // Nothing is saved, shown or sent while the layout row is disabled.
        if (!readingLayoutEnabled) return

        val preferences = ValueDispatcher.preferences()
        val stored = preferences.getInt("BookReadingLayout", 0)
        // The check compares against the stored value, not the view state, so tapping the current
        // layout writes nothing and sends no event.
        if (stored == newValue) return

        setReadingLayoutSelected(newValue)
        preferences.editor.putInt("BookReadingLayout", newValue)
        preferences.save()

        // The event is sent only after the new layout has been saved.
        onViewClickListener?.onViewEvent(clickedView, "READING_LAYOUT", newValue)
    }
}
