/*
 * Wraps the session and account endpoints under the configured Bible endpoint in suspend methods
 * that share one Ktor client. Each public method prepares a GET or POST with its URL and query
 * parameters, and hands header construction to a per-call helper that receives the request builder
 * and this instance. The prepared statement then goes to handleResponse. handleResponse executes
 * the request, unwraps the ApiResponse envelope and updates the token-invalid flag in the user
 * settings to match the outcome, so any of these calls can change that flag.
 */
package com.pelnetec.talnenia.network

import app.image.SdkConfig
import io.github.aakira.napier.Napier as Logger
import com.pelnetec.talnenia.constants.CodeType
import com.pelnetec.talnenia.entity.RegisterEntity
import com.pelnetec.talnenia.entity.Token
import com.pelnetec.talnenia.entity.base.ApiResponse
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.exception.SDKException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.request.headers
import io.ktor.client.request.parameter
import io.ktor.client.request.prepareGet
import io.ktor.client.request.preparePost
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.HttpMethod

/**
 * sdkConfig supplies both the endpoint base and the user settings holding the token flag; the
 * HttpClient must be able to decode the JSON envelope into ApiResponse for body to work.
 */
class SessionApi(val sdkConfig: SdkConfig,private val httpClient: HttpClient){

    @Throws(ApiException::class)
    private suspend inline fun <reified T> handleResponse(block: () -> HttpStatement):T? {
        try {
            return block().execute().body<ApiResponse<T?>>().run {
                return when (this.errno) {
                    // Only errno 200 clears the invalid-token flag, so a successful call after a
                    // 401 marks the token usable again; data itself may still be null.
                    200 -> {
                        sdkConfig.userSettings.setTokenInvalid(false)
                        this.data
                    }
                    // errno 1312 is handed back as the result, or null when the result type cannot hold it, instead of raising an error
                    1312->{
                        1312 as? T
                    }
                    else -> {
                        Logger.e("Invalid response errno ${this.errno}", tag = "ResponseHandler")
                        // Only 401 sets the flag; for example, errno 500 is logged and thrown
                        // without touching it.
                        if (this.errno == 401) {
                            Logger.e("Invalid token, mark token as invalid", tag = "ResponseHandler")
                            sdkConfig.userSettings.setTokenInvalid(true)
                        }
                        throw ApiException(this.errno, this.msg, this.errDetail)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()

            when (e) {
                is ApiException -> {
                    Logger.e("ApiException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is SDKException -> {
                    Logger.e("SDKException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ClientRequestException -> {
                    Logger.e("ClientRequestException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                is ServerResponseException -> {
                    Logger.e("ServerResponseException: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
                else -> {
                    Logger.e("Other Exception: ${e.message}", tag = "ResponseHandler")
                    throw e
                }
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun checkVerifyCode(email: String, mobile: String, verificationCode: String,appKeySignInfo:String): String? {
        return handleResponse {
          // Email, mobile and code travel as query parameters, while the signed app key info
          // reaches the request only through the header helper.
          httpClient.prepareGet{
              url(sdkConfig.getBibleEndpoint() + "/v3/user/checkcodeWithSign")
              parameter("email",email)
              parameter("mobile",mobile)
              parameter("verificationCode",verificationCode)
              headers { SessionApiCheckVerifyCodeHeaders(this@prepareGet, this@SessionApi, appKeySignInfo).invoke(this) }
              method = HttpMethod.Get
          }
        }
    }


    @Throws(ApiException::class)
    suspend fun checkpassword(signPwd: String): String? {
        return handleResponse {
            httpClient.prepareGet{
                url(sdkConfig.getBibleEndpoint() + "/v2/user/checkpassword")
                // The signed password is passed only to the header helper; this request carries no
                // query parameters.
                headers { SessionApiCheckPasswordHeaders(this@prepareGet, signPwd, this@SessionApi).invoke(this) }
                method = HttpMethod.Get
            }
        }
    }

    @Throws(ApiException::class)
    suspend fun getCodeToken(): String? {
        return handleResponse {
            httpClient.prepareGet {
                url(sdkConfig.getBibleEndpoint() + "/v2/user/codetoken")
                // No input is taken, so the request content comes from the header helper alone.
                headers { SessionApiGetCodeTokenHeaders(this@prepareGet, this@SessionApi).invoke(this) }
                method = HttpMethod.Get
            }
        }
    }
    /**
     * 获取Token
     */
    @Throws(ApiException::class)
    suspend fun login(sign: String): Token? {
        return handleResponse {
            httpClient.preparePost {
                url(sdkConfig.getBibleEndpoint() + "/v2/login")
                headers { SessionApiLoginHeaders(this@preparePost, this@SessionApi, sign).invoke(this) }
                method = HttpMethod.Post
            }
        }
    }
    /**
     * 匿名登录
     */
    suspend fun loginAnonymous(): Token? {
        return handleResponse {
            httpClient.preparePost {
                url(sdkConfig.getBibleEndpoint() + "/v2/login")
                // Posts to the same /v2/login path as login; the two differ only in which header
                // helper builds the headers, and this one gets no sign.
                headers { SessionApiLoginAnonymousHeaders(this@preparePost, this@SessionApi).invoke(this) }
                method = HttpMethod.Post
            }
        }
    }
    /**
     * 刷新Token
     */
    suspend fun refreshToken(refreshTokenValue: String): Token? {
        return handleResponse {
            httpClient.preparePost {
                url(sdkConfig.getBibleEndpoint() + "/v2/refreshtoken")
                headers { SessionApiRefreshTokenHeaders(this@preparePost, this@SessionApi, refreshTokenValue).invoke(this) }
                method = HttpMethod.Post
            }
        }
    }

    /**
     * 获取注册之后的用户信息
     */
    @Throws(ApiException::class)
    suspend fun registration(signInfo: String,verificationCodeToken: String): RegisterEntity? {
        return handleResponse {
            httpClient.preparePost {
                url(sdkConfig.getBibleEndpoint() + "/v3/user/registration")
                // verificationCodeToken goes in the query while signInfo goes to the header
                // helper; a 200 reply decodes its data as RegisterEntity.
                parameter("verificationCodeToken",verificationCodeToken)
                headers { SessionApiRegistrationHeaders(this@preparePost, this@SessionApi, signInfo).invoke(this) }
                method = HttpMethod.Post
            }
        }
    }
    /**
     * 重置密码
     */
    @Throws(ApiException::class)
    suspend fun resetPwd(signPassword: String,verificationCodeToken: String): String? {
        return handleResponse {
            httpClient.preparePost {
                url(sdkConfig.getBibleEndpoint() + "/v3/user/resetpassword")
                // Same split as registration: the token goes in the query and the signed password
                // goes to the header helper.
                parameter("verificationCodeToken",verificationCodeToken)
                headers { SessionApiResetPwdHeaders(this@preparePost, this@SessionApi, signPassword).invoke(this) }
                method = HttpMethod.Post
            }
        }
    }
    /**
     * 发送验证码
     */
    @Throws(ApiException::class)
    suspend fun sendVerifyCode(email: String,mobile: String,codeToken:String,encodCodeToken:String, codeType: CodeType,appKeySignInfo:String): String? {
        return handleResponse {
            httpClient.preparePost {
                url(sdkConfig.getBibleEndpoint() + "/v2/user/code")
                parameter("email",email)
                parameter("mobile",mobile)
                parameter("codeType",codeType.value)
                // codeToken is sent in the query under the name token, while its encoded form
                // encodCodeToken is given to the header helper together with appKeySignInfo;
                // tokenType is sent as a fixed value.
                parameter("token",codeToken)
                parameter("tokenType", 3)
                headers { SessionApiSendVerifyCodeHeaders(this@preparePost, this@SessionApi, appKeySignInfo, encodCodeToken).invoke(this) }
                method = HttpMethod.Post
            }
        }
    }
}
