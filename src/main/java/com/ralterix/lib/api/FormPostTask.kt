/*
 * Sends one POST synchronously, with a body that PresenterUtil.createFormRequestBody builds from
 * map. It reduces the reply to a BaseData<Any> and posts a DealResponseRunnable to
 * presenterUtil.handler. A 2xx body must be a JSON object with errno and msg before Gson parses
 * it; otherwise an error BaseData is made. A failed status has its error body parsed, and the HTTP
 * code becomes errno if that fails.
 */
package com.ralterix.lib.api

import android.text.TextUtils
import com.ralterix.lib.base.BaseData
import com.ralterix.lib.config.ApiConfig
import com.google.gson.JsonSyntaxException
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * @ Description ：处理需要表格请求的任务
 */
class FormPostTask(
    private val presenterUtil: PresenterUtil,
    private val api: String,
    private val map: HashMap<String, String>,
    private val isShowDialog: Boolean,
    private val viewInterface: BaseViewInterface
) : () -> Unit {

    override fun invoke() {
        val call = presenterUtil.retrofitService.postData(
            api, PresenterUtil.createFormRequestBody(map)
        )
        // Blocks for the whole round trip, so invoke has to run on a worker thread, not Android's
        // main thread.
        val response = call.execute()//execute : 同步, enqueue : 异步
        // Left as "NULL" when the error body cannot be read, and that text is what gets logged on
        // failure.
        var resultJson = "NULL"
        val baseData: BaseData<Any>
        if (response.isSuccessful) {
            //请求成功
            resultJson = response.body() ?: ""
            baseData = try {
                val jsonObject = JSONObject(resultJson)
                //判断是否符合接口规范
                if (jsonObject.has("errno") && jsonObject.has("msg")) {
                    //符合
                    if (jsonObject.has("data")) {
                        // When data is an array or object, getString returns its compact JSON
                        // text, so "[]" and "{}" match exactly; a value like "[1]" or a plain
                        // string goes to else.
                        val data = jsonObject.getString("data")
                        when (data) {
                            "[]" ->
                                JsonUtil.gson.fromJson<BaseData<Any>>(
                                    resultJson,
                                    FormPostDataType1().type
                                )
                            "{}" ->
                                JsonUtil.gson.fromJson<BaseData<Any>>(
                                    resultJson,
                                    FormPostDataType1().type
                                )
                            else ->
                                JsonUtil.gson.fromJson<BaseData<Any>>(
                                    resultJson,
                                    FormPostDataType2().type
                                )
                        }
                    } else {
                        // Conforming responses that lack a data key are parsed with
                        // FormPostDataType3.
                        JsonUtil.gson.fromJson<BaseData<Any>>(
                            resultJson,
                            FormPostDataType3().type
                        )
                    }
                } else {
                    //不符合接口规范，做出提示
                    BaseData<Any>().apply {
                        // Valid JSON that lacks errno or msg is replaced here rather than parsed.
                        errno = PresenterUtil.ERROR_JSON_FORMAT
                        msg = ApiConfig.getString(R.string.back_result_not_fit_interface)
                    }
                }
            } catch (e: JSONException) {
                // JSONObject rejected the body, for example an empty or non-JSON string, and the
                // message names the api.
                e.printStackTrace()
                BaseData<Any>().apply {
                    errno = PresenterUtil.ERROR_RESPONSE_FORMAT
                    msg = ApiConfig.getString(R.string.back_result_not_json) + api
                }
            }
        } else {
            //NETWORK
            baseData = try {
                resultJson = response.errorBody()?.string() ?: ""
                // An empty or missing error body gives a default BaseData without calling Gson.
                if (TextUtils.isEmpty(resultJson)) {
                    BaseData<Any>()
                } else {
                    JsonUtil.gson.fromJson<BaseData<Any>>(
                        resultJson,
                        FormPostDataType4().type
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
                BaseData<Any>().apply {
                    // errno carries the HTTP status, for example 500, which DealResponseRunnable
                    // treats as a failure.
                    errno = response.code()
                    msg = ApiConfig.getString(R.string.io_error) + "(" + response.code() + "), " + e.message
                }
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                BaseData<Any>().apply {
                    errno = response.code()
                    msg = ApiConfig.getString(R.string.json_form_error) + "(" + response.code() + "), " + e.message
                }
            }
        }
        // Hands result delivery and dialog dismissal to the handler's thread.
        presenterUtil.handler.post(
            DealResponseRunnable(
                baseData,
                viewInterface,
                api,
                resultJson,
                isShowDialog
            )
        )
    }

}
