/*
 * Replaces the parts of the first URL builder with those parsed from apiUrl; the second builder
 * goes unused.
 */
package com.pelnetec.talnenia.network

import io.ktor.http.URLBuilder
import io.ktor.http.takeFrom

internal class HostApiUrlBuilder(
    private val apiUrl: String,
) : (URLBuilder, URLBuilder) -> Unit {
    override fun invoke(
        urlBuilder: URLBuilder,
        builder: URLBuilder,
    ) {
        urlBuilder.takeFrom(apiUrl)
    }
}
