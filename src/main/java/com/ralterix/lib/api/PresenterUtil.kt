/*
 * Wraps one Retrofit and OkHttp setup that sends GET, POST, PUT and DELETE requests, receives raw
 * string bodies, and turns their JSON into BaseResponse objects for a view. Each doX method first
 * shows a loading dialog or a no-network notice, then passes a request action and a failure
 * callback to executeCall, which runs them on a shared thread pool. dealResponseData parses a
 * Response<String> on the calling thread and posts the result to the main thread through handler.
 * Callers get the instance from get(). All requests share one lazily built OkHttpClient with a
 * disk cache, fixed timeouts and TLS checks delegated to the system's default trust manager.
 */
package com.ralterix.lib.api

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import com.ralterix.lib.base.ResourceUtil
import com.ralterix.lib.base.BaseData as BaseResponse
import com.ralterix.lib.config.ApiConfig
import com.ralterix.lib.widget.dialog.LoadingDialog

import okhttp3.Cache
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.logging.HttpLoggingInterceptor

import java.io.File
import java.io.IOException
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.HashMap
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Response
import retrofit2.Retrofit

/**
 * The constructor is private, so callers obtain the single instance through get(). The init block
 * builds retrofitService once, using the shared client from getOkHttpClient().
 */
class PresenterUtil private constructor() {
    /**
     * Bound to the main looper, so runnables posted by dealResponseData run on the UI thread. It
     * must stay public because the public inline dealResponseData reads it, and Kotlin forbids
     * public inline functions from using non-public members.
     */
    val handler = Handler(Looper.getMainLooper())

    var retrofitService: NewRetrofitService

    init {
        val retrofitBuilder = Retrofit.Builder()

        retrofitBuilder.apply {
            // Only the string converter is added, so every response body reaches dealResponseData
            // as Response<String>.
            baseUrl(ApiConfig.baseUrl)
           //设置client
            client(getOkHttpClient())
            //解析字符串
            addConverterFactory(ToStringConverterFactory())
        }
        // Retrofit generates the NewRetrofitService implementation here. get() keeps a single
        // instance, so all request tasks share this one service.
        retrofitService = retrofitBuilder.build().create(NewRetrofitService::class.java)
    }

    /**
     * Get请求，返回值是字符串
     *
     * @param api url路径
     * @param viewInterface baseview
     * @param isShowDialog 是否显示dialog
     */
    fun <T> doGetData(context: Context, api: String, viewInterface: BaseViewInterface,
                  isShowDialog: Boolean = true, dialogMessage: String? = null) {
        // The dialog check runs on the caller's thread before the request is queued.
        checkShowDialogAndPutKey(context, isShowDialog, dialogMessage)
        executeCall(api, GetDataAction(this, api, isShowDialog,viewInterface),
                GetDataFailure(viewInterface, api))

    }
    /**
     * Same flow as doGetData, but the action also receives headerMap and the optional
     * requestDataMap, which may be null.
     */
    fun <T> doGetDataWithHeader(context: Context, api: String,headerMap:HashMap<String,String>,requestDataMap: Map<String, String>?,  viewInterface: BaseViewInterface,
                  isShowDialog: Boolean = true, dialogMessage: String? = null) {
        checkShowDialogAndPutKey(context, isShowDialog, dialogMessage)
        executeCall(api, GetDataWithHeaderAction(this, requestDataMap,api,headerMap, isShowDialog,viewInterface),
                GetDataWithHeaderFailure(viewInterface, api))

    }

    /**
     * 无body Post请求
     *
     * @param api url路径
     * @param viewInterface baseview
     * @param isShowDialog 是否显示dialog
     */
    fun <T> doPostActionNoBody(context: Context,api: String, viewInterface: BaseViewInterface,  isShowDialog: Boolean = true, dialogMessage: String? = null) {
        checkShowDialogAndPutKey(context, isShowDialog, dialogMessage)
        executeCall(api, DoPostActionNoBodyTask(this, api, isShowDialog, viewInterface),
                DoPostActionNoBodyOnFail(viewInterface, api))
    }

    /**
     * 表单Post请求
     *
     * @param api url路径
     * @param requestDataMap 表单参数
     * @param viewInterface baseview
     * @param isShowDialog 是否显示dialog
     */
    fun <T> doFormPostAction(context: Context,api: String, requestDataMap: HashMap<String,String>, viewInterface: BaseViewInterface,
    isShowDialog: Boolean = true, dialogMessage: String? = null) {
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, FormPostTask(this, api, requestDataMap, isShowDialog, viewInterface),
                FormPostFailureHandler(viewInterface, api))

    }

    /**
     * 有body，自己拼装数据
     *
     * @param api      url路径
     * @param bodyData 字符串直接作为body，其他对象转为json
     */
    fun <T> doPostAction(context: Context,api: String, bodyData: Any, viewInterface: BaseViewInterface,
                     isShowDialog: Boolean = true, dialogMessage: String? = null) {
        // A String is used verbatim as the body, e.g. text that is already JSON; any other object
        // goes through JsonUtil.objectToJson. The conversion runs on the caller's thread, before
        // the dialog is shown.
        val json = if (bodyData is String) bodyData else JsonUtil.objectToJson(bodyData)
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, DoPostActionTask(this, api, json, isShowDialog, viewInterface),
                DoPostActionOnFail(viewInterface, api))

    }
    fun <T> doPostActionWithHeader(context: Context,api: String, headerMap: HashMap<String, String>, bodyData: Any, viewInterface: BaseViewInterface,
                     isShowDialog: Boolean = true, dialogMessage: String? = null) {
        // Uses the same String-or-JSON rule as doPostAction, and passes headerMap to the task
        // along with the body.
        val json = if (bodyData is String) bodyData else JsonUtil.objectToJson(bodyData)
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, DoPostActionWithHeaderTask(this, api, headerMap,json, isShowDialog, viewInterface),
                DoPostActionWithHeaderOnFail(viewInterface, api))

    }

    /**
     * 有body的Put请求
     *
     * @param api url路径
     * @param requestDataMap 字符串直接作为body，其他对象转为json
     */
    fun <T> doPutAction(context: Context,api: String, requestDataMap: Any, viewInterface: BaseViewInterface, isShowDialog: Boolean = true, dialogMessage: String? = null) {
        // requestDataMap follows the same rule as bodyData in doPostAction: a String is sent as
        // is, and any other object is converted to JSON.
        val json = if (requestDataMap is String) requestDataMap else JsonUtil.objectToJson(requestDataMap)
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, PutActionCall(this, api, json, isShowDialog, viewInterface),
                PutActionFailCallback(viewInterface, api))

    }

    fun <T> doPutActionNoBody(context: Context,api: String, viewInterface: BaseViewInterface,  isShowDialog: Boolean = true, dialogMessage: String? = null) {
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, PutNoBodyCall(this, api, isShowDialog, viewInterface),
                PutNoBodyFailCallback(viewInterface, api))

    }

    /**
     * Sends a delete request with an optional parameter map, which may be null. The map is passed
     * to DeleteDataWithMapTask together with api.
     */
    fun <T> doDeleteDataWithMap(context: Context, api: String, requestDataMap: Map<String, String>?,viewInterface: BaseViewInterface,
                 isShowDialog: Boolean = true, dialogMessage: String? = null){
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, DeleteDataWithMapTask(this, requestDataMap,api, isShowDialog,viewInterface),
                DeleteFailureHandler(viewInterface, api))
    }
    fun <T> doGetDataWithMap(context: Context, api: String, requestDataMap: Map<String, String>?,viewInterface: BaseViewInterface,
                                             isShowDialog: Boolean = true, dialogMessage: String? = null){
        checkShowDialogAndPutKey(context, isShowDialog,dialogMessage)
        executeCall(api, GetDataWithMapAction(this, requestDataMap,api, isShowDialog,viewInterface),
                GetDataWithMapFailure(viewInterface, api))
    }



    /**
     * Every request method goes through here. action and onFail are wrapped in ExecuteCallRunnable
     * and run on executorService, so this method returns without waiting for the request.
     */
    fun executeCall(api: String, action:()->Unit, onFail:(BaseResponse<Any?>,Boolean)->Unit) {

        executorService.execute(ExecuteCallRunnable(this, action, onFail, api))
    }




    /**
     * Every request method calls this before executeCall. With no network, isShowDialog has no
     * effect because the no-network notice is shown either way.
     */
    fun checkShowDialogAndPutKey(context: Context, isShowDialog: Boolean, message: String? = null) {
        // With no network, the dialog is skipped and the no-network notice is shown instead. The
        // request is still submitted by the caller.
        if (NetWorkUtils.isNetworkAvailable()) {
            if (isShowDialog) {
                LoadingDialog.showDialog(context, message ?: ResourceUtil.getString(R.string.loading))
            }
        } else {
            LoadingDialog.showNoNetwork(context)
        }
    }



    /**
     * 处理请求返回的数据
     *
     * @param api           接口
     * @param isDialog      dialog是否显示
     * @param responseArray 原始数据
     */
    inline fun <reified T> dealResponseData(api: String, isDialog: Boolean, responseArray: Response<String>, viewInterface: BaseViewInterface) {
        // Starts as an empty BaseResponse<T>. The normal paths replace it with a parsed object;
        // the failure paths only fill in an error code and message.
        var responseBase: BaseResponse<*> = BaseResponse<T>()
        // Stays "NULL" only when reading the error body throws an IOException. Every other path
        // overwrites it before it is posted.
        var responseJson = "NULL"
        if (responseArray.isSuccessful) {
            responseJson = responseArray.body() ?: ""
            try {
                //返回成功
                val jsonObject = JSONObject(responseJson)
                // A body fits the interface only when both the errno and msg keys exist. For
                // example, {"errno":0,"data":1} lacks msg, so it ends with errno -100.
                if (jsonObject.has(SCHEME_CODE) && jsonObject.has(SCHEME_MSG)) {
                    if (jsonObject.has(SCHEME_DATA)) {
                        val data: String? = jsonObject.getString(SCHEME_DATA)
                        // Empty containers are parsed as BaseResponse<Any>, so Gson never has to
                        // fit [] or {} into T. For example, {"errno":0,"msg":"ok","data":[]} takes
                        // this branch, while data {"id":1} is parsed as BaseResponse<T>.
                        if (data == null || data == "[]" || data == "{}") {
                            responseBase = JsonUtil.gson.fromJson<BaseResponse<Any>>(responseJson, object : TypeToken<BaseResponse<Any>>() {}.type)
                        } else {
                            // Because T is reified, the anonymous TypeToken captures the caller's
                            // real type argument, and Gson builds the data field as that type.
                            responseBase = JsonUtil.gson.fromJson<BaseResponse<T>>(responseJson, object : TypeToken<BaseResponse<T>>() {}.type)
                        }
                    } else {
                        responseBase = JsonUtil.gson.fromJson<BaseResponse<Any>>(responseJson, object : TypeToken<BaseResponse<Any>>() {}.type)
                    }
                } else {
                    //数据缺失
                    responseBase.errno = ERROR_JSON_FORMAT
                    responseBase.msg = ResourceUtil.getString(R.string.back_result_not_fit_interface)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // Reached when the JSONObject constructor rejects a body that is not JSON, such as
                // an HTML page. The result carries errno -99 and a message ending with api.
                responseBase.errno = ERROR_RESPONSE_FORMAT
                responseBase.msg = ResourceUtil.getString(R.string.back_result_not_json) + api
            }
        } else {
            //返回失败
            try {
                // HTTP errors such as 404 or 500 land here. A readable JSON error body replaces
                // responseBase entirely, while an empty or missing body leaves the empty
                // BaseResponse<T> with its default fields.
                responseJson = responseArray.errorBody()?.string() ?: ""
                if (responseJson.isNotEmpty()) {
                    responseBase = JsonUtil.gson.fromJson<BaseResponse<Any>>(responseJson, object : TypeToken<BaseResponse<Any>>() {}.type)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // The HTTP status becomes errno. For a 502, the message is the io_error text
                // followed by "(502), " and the exception message.
                responseBase.errno = responseArray.code()
                responseBase.msg = ResourceUtil.getString(R.string.io_error) + "(" + responseArray.code() + "), " + e.message
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                responseBase.errno = responseArray.code()
                responseBase.msg = ResourceUtil.getString(R.string.json_form_error) + "(" + responseArray.code() + "), " + e.message
            }
        }
        // Parsing happens on the calling thread; only delivery moves to the main thread, through
        // DealResponseRunnable, along with api, the raw text and isDialog.
        handler.post(DealResponseRunnable(responseBase, viewInterface, api, responseJson, isDialog))
    }

    /**
     * Given to OkHttp in getOkHttpClient together with the socket factory. Each check forwards to
     * the platform's default trust manager, so server certificates are judged by the system trust
     * store.
     */
    private class SystemTrustManager : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }
    }

    /**
     * Installed into the SSLContext in createSSLSocketFactory. It forwards to the same
     * defaultTrustManager as SystemTrustManager, so the context and OkHttp apply identical checks;
     * it differs only in taking nullable parameters.
     */
    class MyTrustManager:X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>?, authType: String?) {
            defaultTrustManager.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(chain: Array<X509Certificate>?, authType: String?) {
            defaultTrustManager.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return defaultTrustManager.acceptedIssuers
        }
    }

    companion object {
        //通用的接口，用于处理json数据不符合接口要求的情况
        val ERROR_JSON_FORMAT = -100
        /**
         * Used when a successful response body cannot be parsed as a JSON object.
         */
        val ERROR_RESPONSE_FORMAT = -99
        val ERROR_No_netWork = -101
        // 未知异常
        val ERROR_un_know = -102
        val ERROR_timed_out = -103
        /**
         * Key names checked by dealResponseData: errno and msg must both be present, while data is
         * optional.
         */
        const val SCHEME_CODE = "errno"
        const val SCHEME_MSG = "msg"
        const val SCHEME_DATA = "data"
        private var okHttpClient: OkHttpClient? = null

        /**
         * Core size 0 plus a SynchronousQueue means nothing is buffered. Each task goes to an idle
         * thread or a new one, up to 500 at once, and idle threads end after 20 seconds. A 501st
         * concurrent task is refused by the default policy, and execute throws
         * RejectedExecutionException.
         */
        var executorService = ThreadPoolExecutor(0, 500, 20L,
                TimeUnit.SECONDS, SynchronousQueue())


        /**
         * Only the key "default" is used, so the map holds at most one PresenterUtil.
         */
        private val singletonMap = HashMap<String, PresenterUtil>()

        //系统默认的证书校验
        private val defaultTrustManager: X509TrustManager by lazy {
            // init(null) loads the platform's default trust store. first() picks the X509 manager
            // and would throw NoSuchElementException if there were none. Because the value is
            // lazy, it is built on the first certificate check, not when the class loads.
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        @JvmStatic
        fun get(): PresenterUtil {
            // The unlocked first check keeps later calls cheap. The second check inside the lock
            // makes a thread that waited reuse the instance already stored, instead of building
            // another Retrofit.
            if (singletonMap["default"] == null) {
                synchronized(PresenterUtil::class.java) {
                    if (singletonMap["default"] == null) {
                        singletonMap["default"] = PresenterUtil()
                    }
                }
            }
            return singletonMap["default"]!!
        }

        /**
         * 创建Post请求参数body
         *
         * @param content 自己拼装数据
         * @return RequestBody
         */
        @JvmStatic
        fun createRequestBody(content: String): RequestBody {

            // OkHttp encodes the string as UTF-8 and adds charset=utf-8 to the content type, since
            // the media type names no charset.
            return content.toRequestBody("application/json".toMediaType())
        }
        @JvmStatic
        fun createFormRequestBody(requestDataMap: HashMap<String,String>):RequestBody{
            //创建一个FormBody.Builder
            val builder = FormBody.Builder()
            //追加表单信息
            for ((key, value) in requestDataMap) {
                // Pairs are added in HashMap iteration order, which is not insertion order. An
                // empty map yields an empty form body.
                builder.add(key, value)
            }
            //生成表单实体对象
            return builder.build()
        }
        /**
         * One client is shared by every request, built once under the same double-checked lock as
         * get(). ResourceUtil must already be able to supply a Context, because the cache
         * directory is read from it.
         */
        fun getOkHttpClient(): OkHttpClient {
            if (okHttpClient == null) {
                synchronized(PresenterUtil::class.java) {
                    if (okHttpClient == null) {
                        //设置Http缓存
                        val cache = Cache(
                            File(ResourceUtil.getContext().cacheDir.toString() + "/HttpCache"),
                            (1024 * 1024 * 100).toLong()
                        )
                        // The cache limit is 1024 * 1024 * 100 = 104,857,600 bytes (100 MiB), in
                        // the HttpCache folder of the app cache directory. The logger is a network
                        // interceptor, so it sees only requests that reach the network, not cache
                        // hits. HeaderInterceptor runs once per call as an application
                        // interceptor.
                        val builder = OkHttpClient.Builder()
                            .cache(cache)
                            .connectTimeout(10, TimeUnit.SECONDS)
                            .readTimeout(10, TimeUnit.SECONDS)
                            .writeTimeout(10, TimeUnit.SECONDS)
                            .addNetworkInterceptor(HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                            .addInterceptor(HeaderInterceptor())
                        //https 请求使用系统默认的证书校验
                        val sslSocketFactory = createSSLSocketFactory()
                        // If the TLS context could not be built, OkHttp keeps its own default
                        // socket factory and trust checks.
                        if (sslSocketFactory != null) {
                            builder.sslSocketFactory(sslSocketFactory, SystemTrustManager())
                        }
                        okHttpClient = builder.build()
                    }
                }
            }
            return okHttpClient!!
        }

        /**
         * Creates a TLS context whose trust decisions go through MyTrustManager. Any failure is
         * printed and null is returned instead of throwing.
         */
        private fun createSSLSocketFactory(): SSLSocketFactory? {
            var ssfFactory: SSLSocketFactory? = null
            try {
                val sc = SSLContext.getInstance("TLS")
                sc.init(null, arrayOf(MyTrustManager()), SecureRandom())
                ssfFactory = sc.socketFactory
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return ssfFactory
        }
    }
}
