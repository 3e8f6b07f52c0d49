/*
 * Reads an entire Retrofit response body into a String in a single call.
 */
package com.ralterix.lib.api

import okhttp3.ResponseBody
import retrofit2.Converter

internal object StringResponseConverter : Converter<ResponseBody, String> {
    override fun convert(value: ResponseBody): String {
        return value.string()
    }
}
