/*
 * Sends a POST carrying the caller's headers and a json body, blocking until the reply arrives. It
 * reduces the reply to a ResultEntity<Any> plus the raw text and posts them through outer.handler
 * to DealResponseRunnable. Successful bodies need errno and msg before Gson parses them. Failed
 * replies have their error body parsed, and an unreadable or malformed body is reported with the
 * HTTP status code as errno.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.ResourceUtil
import com.ralterix.lib.base.BaseData as ResultEntity
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.util.HashMap
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

internal class DoPostActionWithHeaderTask(
  private val outer: PresenterUtil,
  private val api: String,
  private val headerMap: HashMap<String, String>,
  private val json: String,
  private val isShowDialog: Boolean,
  private val viewInterface: BaseViewInterface,
) : (() -> Unit) {
  /**
   * Calling the instance runs execute, so it fits any () -> Unit slot.
   */
  override fun invoke() = execute()

  fun execute() {
    // 发送post请求
    val response = outer.retrofitService.postDataWithHeader(api, headerMap, PresenterUtil.createRequestBody(json)).execute()
    val param = Ref.ObjectRef<ResultEntity<Any>>()
    // Failure paths fill this default entity; successful parses swap in a new one.
    param.element = ResultEntity()
    // 响应内容字符串，未读取时为 "NULL"
    val responseString = Ref.ObjectRef<String>()
    responseString.element = "NULL"
    if (response.isSuccessful) {
      // 请求接口成功
      val result = response.body() ?: ""
      // An absent body becomes "" here, which JSONObject rejects, producing ERROR_RESPONSE_FORMAT
      // with msg ending in api.
      responseString.element = result

      // 解析数据
      try {
        // 访问成功，后台会返回一个Json
        val json = JSONObject(result)
        if (!json.has("errno") || !json.has("msg")) {
          // 格式不符合接口
          param.element.errno = PresenterUtil.ERROR_JSON_FORMAT
          param.element.msg = ResourceUtil.getString(R.string.back_result_not_fit_interface)
        } else {
          // 有data字段时根据data内容选择解析类型，否则按无data的类型解析
          val d = if (json.has("data")) {
            // The four parse types share one TypeToken<ResultEntity<Any>>, so all branches decode
            // alike.
            when (json.getString("data")) {
              "[]",
              "{}",
              null,
              -> JsonUtil.gson.fromJson<ResultEntity<Any>>(result, DoPostActionWithHeaderParseType1().type)
              else -> JsonUtil.gson.fromJson<ResultEntity<Any>>(result, DoPostActionWithHeaderParseType2().type)
            }
          } else {
            JsonUtil.gson.fromJson<ResultEntity<Any>>(result, DoPostActionWithHeaderParseType3().type)
          }
          param.element = d
        }
      } catch (e: JSONException) {
        e.printStackTrace()
        // 返回的不是Json，一般是抛出异常
        param.element.errno = PresenterUtil.ERROR_RESPONSE_FORMAT
        param.element.msg = ResourceUtil.getString(R.string.back_result_not_json) + api
      }
    } else {
      try {
        // If reading throws IOException, responseString stays "NULL" when it is handed on.
        val value = response.errorBody()?.string()
        // 解析错误内容
        responseString.element = if (value.isNullOrEmpty()) "" else value

        // An empty error body leaves param as the plain default entity.
        if (responseString.element.isNotEmpty()) {
          param.element = JsonUtil.gson.fromJson<ResultEntity<Any>>(responseString.element, DoPostActionWithHeaderParseType4().type)
        }
      } catch (io: IOException) {
        io.printStackTrace()
        // 读取错误内容失败
        param.element.errno = response.code()
        // For example, a 503 with an unreadable body gives errno 503 and msg io_error text +
        // "(503), " + the exception message.
        param.element.msg = ResourceUtil.getString(R.string.io_error) + "(" + response.code() + "), " + io.message
      } catch (js: JsonSyntaxException) {
        js.printStackTrace()
        // 抛出异常是Json格式错误
        param.element.errno = response.code()
        // For example, a 500 with non-JSON text yields errno 500 and msg json_form_error text +
        // "(500), " + the Gson message.
        param.element.msg = ResourceUtil.getString(R.string.json_form_error) + "(" + response.code() + "), " + js.message
      }
    }

    // 通过 handler 分发处理结果
    outer.handler.post(DealResponseRunnable(param.element, viewInterface, api, responseString.element, isShowDialog))
  }
}
