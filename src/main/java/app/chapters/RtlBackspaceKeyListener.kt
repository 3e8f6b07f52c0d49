package app.chapters

import android.view.KeyEvent
import android.view.View
import android.widget.EditText

/**
 * Key listener of the in-book search field: the backspace key deletes the selection, or else the
 * character (whole code point) just before the cursor, by logical order, so it removes the
 * character last typed also where right-to-left text is mixed in. Other keys are left to the field.
 */
class RtlBackspaceKeyListener : View.OnKeyListener {
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DEL || event?.action != KeyEvent.ACTION_DOWN) return false
        val field = v as? EditText ?: return false
        val text = field.text ?: return false
        val start = minOf(field.selectionStart, field.selectionEnd)
        val end = maxOf(field.selectionStart, field.selectionEnd)
        if (start < 0) return false
        if (start != end) {
            text.delete(start, end)
        } else if (start > 0) {
            text.delete(Character.offsetByCodePoints(text, start, -1), start)
        }
        return true
    }
}
