/*
 * Appends the given bytes as a single multipart part named file, carrying its own Content-Type and
 * Content-Disposition headers, which are built in a fresh HeadersBuilder on each invoke.
 */
package com.pelnetec.talnenia.network

import io.ktor.client.request.forms.FormBuilder
import io.ktor.http.HeadersBuilder
import io.ktor.http.HttpHeaders

internal class UploadAvatarFormData(
    private val byteArray: ByteArray,
) : (FormBuilder) -> Unit {
    override fun invoke(formData: FormBuilder) {
        val headersBuilder = HeadersBuilder()
        headersBuilder.append(HttpHeaders.ContentType, "image/jpeg")
        headersBuilder.append(HttpHeaders.ContentDisposition, "filename=image.png")
        formData.append(
            "file",
            byteArray,
            headersBuilder.build(),
        )
    }
}
