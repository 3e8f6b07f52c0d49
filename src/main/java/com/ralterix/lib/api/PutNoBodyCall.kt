/*
 * Sends a PUT with no request body through the presenter's Retrofit service and waits for the
 * reply. The reply is reduced to one error bean and the raw body text. A successful reply is
 * parsed only if it has both errno and msg, and otherwise gets a library error code. A failed
 * reply is parsed from its error body. The result is always posted to the presenter's handler as a
 * DealResponseRunnable.
 */
package com.ralterix.lib.api

import com.google.gson.JsonSyntaxException
import com.ralterix.lib.base.ResourceUtil
import com.ralterix.lib.base.BaseData as ErrorBean
import java.io.IOException
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

internal class PutNoBodyCall(
    private val presenter: PresenterUtil,
    private val api: String,
    private val isShowDialog: Boolean, private val viewInterface: BaseViewInterface
) :
    () -> Unit {
    override fun invoke() {
        val call = presenter.retrofitService.putNoBody(api)
        // This call blocks. An exception from execute, such as a timeout, is not caught here and
        // propagates to the invoker.
        val response = call.execute()
        val errorBean = Ref.ObjectRef<ErrorBean<Any?>>()
        errorBean.element = ErrorBean<Any?>()
        val bodyString = Ref.ObjectRef<String>()
        // "NULL" remains only if the error body read throws before assignment.
        bodyString.element = "NULL"
        if (response.isSuccessful) {
            val jsonString = response.body() ?: ""
            bodyString.element = jsonString
            try {
                val jsonObject = JSONObject(jsonString)
                // For example, {"errno":1,"msg":"x","data":{"id":2}} reaches the token for
                // non-empty data.
                if (jsonObject.has("errno") && jsonObject.has("msg")) {    // 判断data是否为空,主要是针对此种处理的对象是实体类或Map
                    errorBean.element = if (jsonObject.has("data")) {
                        // An empty array or object turns into the text "[]" or "{}" and picks the
                        // empty-data token.
                        when (jsonObject.getString("data")) {
                            "[]", "{}", null -> {
                                JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                                    jsonString,
                                    PutNoBodyTypeToken1().type
                                )
                            }
                            else ->
                                JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                                    jsonString,
                                    PutNoBodyTypeToken2().type
                                )
                        }
                    } else {
                        JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                            jsonString,
                            PutNoBodyTypeToken3().type
                        )
                    }
                } else {
                    // If errno or msg is missing, the default bean keeps only these two values.
                    errorBean.element.errno = PresenterUtil.ERROR_JSON_FORMAT
                    errorBean.element.msg = ResourceUtil.getString(R.string.back_result_not_fit_interface)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // An unparsable or empty body ends here, and the api name is added to the message.
                errorBean.element.errno = PresenterUtil.ERROR_RESPONSE_FORMAT
                errorBean.element.msg = ResourceUtil.getString(R.string.back_result_not_json) + api
            }
        } else {
            try {
                // A null error body becomes empty, so the default bean is posted unchanged.
                val body = response.errorBody()?.string() ?: ""
                bodyString.element = body
                if (body.isNotEmpty()) {
                    errorBean.element = JsonUtil.gson.fromJson<ErrorBean<Any?>>(
                        body,
                        PutNoBodyTypeToken4().type
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // The HTTP status becomes errno. For example, a 404 with a malformed error body
                // gives errno 404 and the syntax message.
                errorBean.element.errno = response.code()
                errorBean.element.msg = "${ResourceUtil.getString(R.string.io_error)}(${response.code()}), ${e.message}"
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                errorBean.element.errno = response.code()
                errorBean.element.msg =
                    "${ResourceUtil.getString(R.string.json_form_error)}(${response.code()}), ${e.message}"
            }
        }
        // The bean, the raw text and the caller's dialog flag go to the handler together.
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
