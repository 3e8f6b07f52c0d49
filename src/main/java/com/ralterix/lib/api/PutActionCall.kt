/*
 * Sends a PUT with a JSON body through the presenter's Retrofit service and waits for the reply.
 * The reply is reduced to one error bean plus the raw body text. Either outcome is posted to the
 * presenter's handler as a DealResponseRunnable, so the view is handled on the handler's thread.
 */
package com.ralterix.lib.api

import com.google.gson.JsonSyntaxException
import com.ralterix.lib.base.ResourceUtil
import com.ralterix.lib.base.BaseData as ErrorBean
import java.io.IOException
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

internal class PutActionCall(
    private val presenter: PresenterUtil,
    private val api: String, private val json: String,
    private val isShowDialog: Boolean, private val viewInterface: BaseViewInterface
) :
    () -> Unit {
    override fun invoke() {
        val call = presenter.retrofitService.putData(
            api,
            PresenterUtil.createRequestBody(json)
        )
        // execute() blocks until the reply arrives. Exceptions it throws are not caught here, so
        // they reach whoever invoked this, such as ExecuteCallRunnable.
        val response = call.execute()
        val errorBean = Ref.ObjectRef<ErrorBean<Any?>>()
        errorBean.element = ErrorBean<Any?>()
        val bodyString = Ref.ObjectRef<String>()
        // "NULL" survives only if reading the error body throws before it is assigned.
        bodyString.element = "NULL"
        if (response.isSuccessful) {
            val jsonString = response.body() ?: ""
            bodyString.element = jsonString
            try {
                val jsonObject = JSONObject(jsonString)
                // Only replies that carry both errno and msg are mapped by Gson. For example,
                // {"errno":0,"msg":"ok"} takes the no-data branch.
                if (jsonObject.has("errno") && jsonObject.has("msg")) {   // 判断data是否为空,主要是针对此种处理的对象是实体类或Map
                    errorBean.element = if (jsonObject.has("data")) {
                        // getString renders an empty array or object as the text "[]" or "{}",
                        // which selects the empty-data token.
                        when (jsonObject.getString("data")) {
                            "[]", "{}", null -> {
                                JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                                    jsonString,
                                    PutActionTypeToken1().type
                                )
                            }
                            else ->
                                JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                                    jsonString,
                                    PutActionTypeToken2().type
                                )
                        }
                    } else {
                        JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                            jsonString,
                            PutActionTypeToken3().type
                        )
                    }
                } else {
                    // The default bean is kept, and only its code and message are overwritten.
                    errorBean.element.errno = PresenterUtil.ERROR_JSON_FORMAT
                    errorBean.element.msg = ResourceUtil.getString(R.string.back_result_not_fit_interface)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // This is reached when the body is not valid JSON, including an empty body from a
                // null one. The api name is appended to the message.
                errorBean.element.errno = PresenterUtil.ERROR_RESPONSE_FORMAT
                errorBean.element.msg = ResourceUtil.getString(R.string.back_result_not_json) + api
            }
        } else {
            try {
                // A null error body reads as empty, which leaves the default bean as it is.
                val body = response.errorBody()?.string() ?: ""
                bodyString.element = body
                if (body.isNotEmpty()) {
                    errorBean.element = JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                        body,
                        PutActionTypeToken4().type
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // The HTTP status is reused as errno. For example, a 500 whose error body cannot
                // be read gives errno 500.
                errorBean.element.errno = response.code()
                errorBean.element.msg = "${ResourceUtil.getString(R.string.io_error)}(${response.code()}), ${e.message}"
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                errorBean.element.errno = response.code()
                errorBean.element.msg = "${ResourceUtil.getString(R.string.json_form_error)}(${response.code()}), ${e.message}"
            }
        }
        // The bean and the raw text are handed over together with the dialog flag chosen by the
        // caller.
        presenter.handler.post(
            DealResponseRunnable(
                errorBean.element,
                viewInterface,
                api,
                bodyString.element,
                isShowDialog
            )
        )
    }
}
