package app.style

import com.pelnetec.talnenia.constants.HighlightColorType

/**
 * The colours of the note highlight types, as the note lists and note dialogs draw them (the dot
 * before a note, the highlighted text), one set for light themes and one for dark themes.
 */
object NoteColors {

    /** "#RRGGBB" of [type]; [darkMode] picks the dark-theme colour. */
    fun getColorHex(type: HighlightColorType, darkMode: Boolean): String = when (type) {
        HighlightColorType.COLOR_RED -> if (darkMode) "#A5343C" else "#E33733"
        HighlightColorType.COLOR_BLUE -> if (darkMode) "#4D95F7" else "#2E7BE4"
        HighlightColorType.COLOR_YELLOW -> if (darkMode) "#C99A06" else "#F5B700"
        // The underline style uses the orange of the orange highlight.
        HighlightColorType.COLOR_ORANGE, HighlightColorType.LINE_ORANGE -> if (darkMode) "#F08A3E" else "#E8742C"
    }
}
