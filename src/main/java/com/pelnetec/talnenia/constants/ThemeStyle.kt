/*
 * Theme choices coded 0 to 2.
 */
package com.pelnetec.talnenia.constants

enum class ThemeStyle(val value: Int) {
    LIGHT(0),
    DARK(1),
    FIT_SYSTEM(2);

    companion object {
        /**
         * Unlisted codes fall to DARK, not LIGHT, so 1, 5 and -1 all give DARK.
         */
        fun contentOf(value: Int): ThemeStyle {
            return when (value) {
                0 -> LIGHT
                2 -> FIT_SYSTEM
                else -> DARK
            }
        }
    }

}
