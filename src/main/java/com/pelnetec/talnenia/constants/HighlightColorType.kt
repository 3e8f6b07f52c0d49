/*
 * Highlight styles keyed by string name: four color fills and one orange line style.
 */
package com.pelnetec.talnenia.constants

enum class HighlightColorType(val value: String) {
    COLOR_RED("red"),
    COLOR_BLUE("blue"),
    COLOR_YELLOW("yellow"),
    COLOR_ORANGE("orange"),
    LINE_ORANGE("line_orange");

    companion object {
        /**
         * Null or unknown names, such as "green", become COLOR_RED, so a bad value still maps to
         * red.
         */
        fun contentOf(value: String?): HighlightColorType {
            return when (value) {
                "red" -> COLOR_RED
                "blue" -> COLOR_BLUE
                "yellow" -> COLOR_YELLOW
                "orange"-> COLOR_ORANGE
                "line_orange" -> LINE_ORANGE
                else -> COLOR_RED
            }
        }
    }
}
