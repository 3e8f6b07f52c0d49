/*
 * Function value that is true only for non-empty, non-whitespace strings.
 */
package app.reader5

internal val IS_NOT_BLANK: (String) -> Boolean = String::isNotBlank
