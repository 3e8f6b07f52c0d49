/*
 * Kinds of user data, each with the camelCase token that names it.
 */
package com.pelnetec.talnenia.constants

enum class UserDataType(val value: String) {
    Bookmark("bookmark"),
    Note("note"),
    BookProgress("bookProgress")
}
