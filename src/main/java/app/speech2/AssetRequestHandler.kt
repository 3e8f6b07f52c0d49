package app.speech2


/**
 * Holds a list that serves either as a stack of open brackets while scanning text,
 * or as the path mappings used to load WebView requests from the app's assets.
 */
class AssetRequestHandler(@JvmField val handlers: ArrayList<Any>) {

    constructor(kind: Int) : this(
        when (kind) {
            1 -> ArrayList<Any>()
            else -> ArrayList<Any>()
        }
    )

    /** Runs [trackBracket] over the characters of [text] from [start] until [end]. */
    fun trackRange(start: Int, end: Int, text: String) {
        for (index in start until end) {
            trackBracket(text[index])
        }
    }

    /**
     * Pushes an opening bracket, or pops back to the innermost opener matched by a
     * closing bracket. Returns true if [ch] opens a bracket or lies inside one.
     */
    fun trackBracket(ch: Char): Boolean {
        val closer = Brackets.pairs[ch]
        val stack = handlers
        val empty = stack.isEmpty()
        if (closer != null) {
            stack.add(ch)
        } else if (!empty && Brackets.closers.contains(ch)) {
            // Innermost opener closed by ch; an unmatched closer leaves the stack as is.
            val index = stack.indexOfLast { Brackets.pairs[it as Char] == ch }
            if (index >= 0) {
                // Drops that opener and all opened after it: stack ( [ with ) empties.
                while (stack.size > index) {
                    stack.removeAt(stack.size - 1)
                }
            }
        }
        // Uses the depth before popping, so the closer that ends a bracket counts as inside.
        return closer != null || !empty
    }

}
