package com.pelnetec.talnenia.network

import com.microsoft.clarity.de.c
import com.microsoft.clarity.de.j
import com.microsoft.clarity.ie.n

internal class UpdatePasswordHeaders(
    private val request: c,
    private val pwdSign: String
) : (n) -> Unit {
    override fun invoke(headers: n) {
        j.b(request, "X-WS-SignInfo", pwdSign)
    }
}
