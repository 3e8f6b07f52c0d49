/*
 * Input filter that discards an insertion exactly equal to one space or one line break by
 * returning an empty string; returning null keeps all other input, including longer text with
 * spaces.
 */
package app.countrycode

import android.text.InputFilter
import android.text.Spanned

/** Rejects a typed space or line break. */
class BlankCharFilter(private val flag: Int) : InputFilter {
    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        return when (flag) {
            0 -> if (!source.toString().contentEquals(" ") && !source.toString().contentEquals("\n")) null else ""
            else -> if (!source.toString().contentEquals(" ") && !source.toString().contentEquals("\n")) null else ""
        }
    }
}
