/*
 * A Retrofit interface whose methods all take the endpoint as a @Url argument, so one method
 * serves every api of its HTTP verb and shape. The variants differ only in whether they add
 * headers, query parameters or a body, and each returns a Call<String> that the caller runs
 * itself.
 */
package com.ralterix.lib.api

import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The requests of PresenterUtil. Each api is a path under the base URL (or a whole URL); every
 * answer is read as text, which the callers parse themselves.
 */
interface NewRetrofitService {
    @GET
    fun getData(@Url api: String): Call<String>

    @GET
    fun getData(@Url api: String, @HeaderMap headers: Map<String, String>?): Call<String>

    @GET
    fun getDataWithHeader(
        @Url api: String,
        @HeaderMap headers: Map<String, String>?,
        @QueryMap params: Map<String, String>
    ): Call<String>

    @GET
    fun getDataWithParams(@Url api: String, @QueryMap params: Map<String, String>): Call<String>

    @POST
    fun postData(@Url api: String, @Body body: RequestBody): Call<String>

    @POST
    fun postNoBody(@Url api: String): Call<String>

    @POST
    fun postDataWithHeader(
        @Url api: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody
    ): Call<String>

    @PUT
    fun putData(@Url api: String, @Body body: RequestBody): Call<String>

    @PUT
    fun putNoBody(@Url api: String): Call<String>

    @DELETE
    fun deleteData(@Url api: String): Call<String>

    @DELETE
    fun deleteDataWithQuery(@Url api: String, @QueryMap params: Map<String, @JvmSuppressWildcards Any>): Call<String>
}
