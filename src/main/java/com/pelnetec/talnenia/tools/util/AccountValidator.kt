package com.pelnetec.talnenia.tools.util

import android.util.Patterns

/** Whether a typed account is an e-mail address or a phone number (5 to 15 digits). */
object AccountValidator {
    private val PHONE = Regex("[0-9]{5,15}")

    @JvmStatic
    fun isValid(account: String): Boolean {
        val text = account.trim()
        return Patterns.EMAIL_ADDRESS.matcher(text).matches() || PHONE.matches(text)
    }
}
