/*
 * Retrofit converter factory that sends and receives String values as plain text. It returns null
 * for every other type so that other registered factories can handle them.
 */
package com.ralterix.lib.api

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.ResponseBody
import java.lang.reflect.Type
import retrofit2.Converter
import retrofit2.Retrofit

class ToStringConverterFactory : Converter.Factory() {

    /**
     * toMediaTypeOrNull gives null only if the media type string cannot be parsed.
     */
    private val MEDIA_TYPE: MediaType? = "text/plain".toMediaTypeOrNull()

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<Annotation>,
        methodAnnotations: Array<Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? {

        // The type must equal the String class exactly, so parameterized types such as
        // List<String> fall through to other factories.
        return if (String::class.java == type) {
            object : Converter<String, RequestBody> {
                override fun convert(value: String): RequestBody {
                    return RequestBody.create(MEDIA_TYPE, value)
                }
            }
        } else null
    }

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        // Replies declared as String are read whole by StringResponseConverter.
        return if (String::class.java == type) StringResponseConverter else null

    }
}
