package app.util7

import android.view.KeyEvent
import app.gesture.KeyAction
import app.gesture.KeyEvent2
import app.gesture.ModifierKey

/**
 * Character tests shared by Java and Kotlin callers.
 */
object CharUtils {
    /** True for whitespace as Kotlin defines it (Java whitespace or a Unicode space character). */
    @JvmStatic
    fun isWhitespace(c: Char): Boolean = c.isWhitespace()

    /**
     * The key event for an Android [event] of the given [type], with the key named by its W3C
     * code ("KeyA", "Digit1", "ArrowLeft", "Space" ...); null when the key has no such name.
     */
    @JvmStatic
    fun toKeyEvent(type: KeyAction, event: KeyEvent): KeyEvent2? {
        val keyCode = event.keyCode
        val code = when (keyCode) {
            in KeyEvent.KEYCODE_A..KeyEvent.KEYCODE_Z -> "Key" + ('A' + (keyCode - KeyEvent.KEYCODE_A))
            in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> "Digit" + (keyCode - KeyEvent.KEYCODE_0)
            in KeyEvent.KEYCODE_NUMPAD_0..KeyEvent.KEYCODE_NUMPAD_9 -> "Numpad" + (keyCode - KeyEvent.KEYCODE_NUMPAD_0)
            KeyEvent.KEYCODE_DPAD_LEFT -> "ArrowLeft"
            KeyEvent.KEYCODE_DPAD_RIGHT -> "ArrowRight"
            KeyEvent.KEYCODE_DPAD_UP -> "ArrowUp"
            KeyEvent.KEYCODE_DPAD_DOWN -> "ArrowDown"
            KeyEvent.KEYCODE_PAGE_UP -> "PageUp"
            KeyEvent.KEYCODE_PAGE_DOWN -> "PageDown"
            KeyEvent.KEYCODE_MOVE_HOME -> "Home"
            KeyEvent.KEYCODE_MOVE_END -> "End"
            KeyEvent.KEYCODE_SPACE -> "Space"
            KeyEvent.KEYCODE_ENTER -> "Enter"
            KeyEvent.KEYCODE_NUMPAD_ENTER -> "NumpadEnter"
            KeyEvent.KEYCODE_ESCAPE -> "Escape"
            KeyEvent.KEYCODE_TAB -> "Tab"
            KeyEvent.KEYCODE_DEL -> "Backspace"
            KeyEvent.KEYCODE_FORWARD_DEL -> "Delete"
            KeyEvent.KEYCODE_COMMA -> "Comma"
            KeyEvent.KEYCODE_PERIOD -> "Period"
            KeyEvent.KEYCODE_MINUS -> "Minus"
            KeyEvent.KEYCODE_EQUALS -> "Equal"
            KeyEvent.KEYCODE_SLASH -> "Slash"
            KeyEvent.KEYCODE_SEMICOLON -> "Semicolon"
            else -> return null
        }
        val modifiers = buildSet {
            if (event.isAltPressed) add(ModifierKey.Alt)
            if (event.isCtrlPressed) add(ModifierKey.Control)
            if (event.isMetaPressed) add(ModifierKey.Meta)
            if (event.isShiftPressed) add(ModifierKey.Shift)
        }
        val characters = event.unicodeChar.takeIf { it != 0 }?.let { String(Character.toChars(it)) }
        return KeyEvent2(type, code, modifiers, characters)
    }
}
