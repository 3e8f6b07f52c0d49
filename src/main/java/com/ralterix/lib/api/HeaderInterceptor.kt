/*
 * Adds a device-information header to every outgoing request, plus a token header when ApiConfig
 * has a non-empty token. The request keeps its method and body and is passed on down the chain.
 */
package com.ralterix.lib.api

import com.ralterix.lib.config.ApiConfig
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * @ Description ：为请求添加公共请求头
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var builder: Request.Builder
        var newBuild: Request.Builder?
        val request = chain.request()
        builder = request.newBuilder()

        //添加公共参数
        //token
        if (!ApiConfig.getToken().isNullOrEmpty()) {
            // addHeader appends rather than replaces, so any existing header with that name stays
            // too.
            builder.addHeader("X-WS-Token", ApiConfig.getToken())
        }
        //配置设备信息
        builder.addHeader("X-WS-DeviceInformation", ApiConfig.getDeviceInformation())

        newBuild = builder.method(request.method, request.body)
        return chain.proceed(newBuild!!.build())
    }



}
