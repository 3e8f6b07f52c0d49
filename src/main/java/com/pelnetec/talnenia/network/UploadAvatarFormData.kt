package com.pelnetec.talnenia.network

import com.microsoft.clarity.ee.a_2
import com.microsoft.clarity.ie.n
import com.microsoft.clarity.ie.q

internal class UploadAvatarFormData(
    private val byteArray: ByteArray,
) : (a_2) -> Unit {
    override fun invoke(formData: a_2) {
        val headersBuilder = n()
        headersBuilder.g(q.a.i(), "image/jpeg")
        headersBuilder.g(q.a.f(), "filename=image.png")
        formData.a(
            "file",
            byteArray,
            headersBuilder.q(),
        )
    }
}
