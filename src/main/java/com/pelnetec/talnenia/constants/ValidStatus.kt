/*
 * Validity flag as an integer, 1 for valid and 0 for invalid, with no reverse lookup.
 */
package com.pelnetec.talnenia.constants

enum class ValidStatus(val value: Int) {
    Valid(1),
    Invalid(0)
}
