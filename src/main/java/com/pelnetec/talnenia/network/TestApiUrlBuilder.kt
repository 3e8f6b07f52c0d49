/*
 * Sets the first URL builder from serverUrl plus a /testapi path, so a serverUrl ending in a slash
 * yields a double slash.
 */
package com.pelnetec.talnenia.network

import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

internal class TestApiUrlBuilder(
    private val serverUrl: String,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        urlBuilder: URLBuilder,
        builder: URLBuilder,
    ) {
        urlBuilder.takeFrom("${serverUrl}/testapi")
    }
}
