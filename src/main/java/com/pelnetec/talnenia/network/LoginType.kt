/*
 * Maps each login type to a string value; the only type is Password, with "password".
 */
package com.pelnetec.talnenia.network

enum class LoginType (val value: String) {
    Password(value = "password")
}
