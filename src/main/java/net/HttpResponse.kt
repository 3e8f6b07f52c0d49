/*
 * Pairs a nullable response body with its timing record as a data class.
 */
package net

data class HttpResponse(
    val body: String?,
    val timing: RecordFactoryG
)
