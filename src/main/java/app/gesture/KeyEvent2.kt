/*
 * Data record of a key event; toString wraps the code as Key(code=...) and labels it KeyEvent.
 */
package app.gesture

data class KeyEvent2(
    val type: KeyAction,
    val code: String,
    val modifiers: Set<ModifierKey>,
    val characters: String?,
) {
    override fun toString() =
        "KeyEvent(type=$type, key=Key(code=$code), modifiers=$modifiers, characters=$characters)"
}
