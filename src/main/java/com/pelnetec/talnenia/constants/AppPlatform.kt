/*
 * The two client platforms as plain constants, with no codes attached.
 */
package com.pelnetec.talnenia.constants

enum class AppPlatform {
    Android,
    IOS,
}
