/*
 * Sends a GET request with optional headers and parameters, then turns the reply into a Result
 * that is posted to util.handler as a DealResponseRunnable. The request shape depends on whether
 * map is null. On success, org.json checks for errno and msg before Gson parses the body with one
 * of the GetDataWithHeader type tokens, chosen by whether "data" is missing, empty or filled. On
 * an HTTP error the error body is parsed as is. Caught read and parse failures are written into
 * errno and msg.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result
import com.google.gson.JsonSyntaxException

import java.io.IOException
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

class GetDataWithHeaderAction(
    private val util: PresenterUtil,
    private val map: Map<String, String>?,
    private val api: String,
    private val headerMap: HashMap<String, String>?,
    private val isShowDialog: Boolean,
    private val viewInterface: BaseViewInterface
) : () -> Unit {

    override fun invoke() {

        // A null map uses the getData overload that takes only headers. Otherwise
        // getDataWithHeader sends the headers and map together. headerMap itself may be null in
        // both cases.
        val call = if (map == null) {
            util.retrofitService.getData(api, headerMap)
        } else {
            util.retrofitService.getDataWithHeader(api, headerMap, map)
        }

        // This is a blocking call, so invoke does not return until the reply or an exception
        // arrives.
        val resultResponse = call.execute()
        var result: Result<Any> = Result()
        // Keeps "NULL" only if reading the error body throws before the assignment.
        var responStr: String = "NULL"
        if (resultResponse.isSuccessful()) {
            // A missing body becomes "", which JSONObject rejects.
            responStr = resultResponse.body() ?: ""

            try {
                val jo = JSONObject(responStr)
                // Both keys must exist before Gson runs. If either is missing, the else branch
                // marks the blank Result with ERROR_JSON_FORMAT.
                if (jo.has("errno") && jo.has("msg")) {
                    result = if (jo.has("data")) {

                        // empty "data" payloads are parsed with their own type
                        when (jo.getString("data")) {
                            "[]", "{}" -> JsonUtil.gson.fromJson<Result<Any>>(responStr, GetDataWithHeaderEmptyType().type)
                            else -> JsonUtil.gson.fromJson<Result<Any>>(responStr, GetDataWithHeaderPayloadType().type)
                        }

                    } else {
                        // No "data" key means the root type token parses the whole reply.
                        JsonUtil.gson.fromJson(responStr,
                            GetDataWithHeaderRootType().type)
                    }

                }else{
                    result.errno = PresenterUtil.ERROR_JSON_FORMAT
                    result.msg = R.string.back_result_not_fit_interface.r2String()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                result.errno = PresenterUtil.ERROR_RESPONSE_FORMAT
                // Example: an HTML error page fails JSONObject, so errno is ERROR_RESPONSE_FORMAT
                // and msg ends with api.
                result.msg = R.string.back_result_not_json.r2String() + api
            }
        } else {
            try {
                responStr = resultResponse.errorBody()?.string() ?: ""
                // An empty error body leaves the default Result as is.
                if(responStr.isNotEmpty()){
                    result = JsonUtil.gson.fromJson<Result<Any>>(responStr, GetDataWithHeaderBodyType().type)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // errno is the HTTP status; a 404 puts "(404), " before the exception message.
                result.errno = resultResponse.code()
                result.msg = R.string.io_error.r2String() + "(" + resultResponse.code() + "), " + e.message
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                result.errno = resultResponse.code()
                result.msg = R.string.json_form_error.r2String() + "(" + resultResponse.code() + "), " + e.message
            }
        }

        // The Result, the raw text and the dialog flag are handled on the handler's thread, not
        // here.
        util.handler.post(
            DealResponseRunnable(
                result, viewInterface, api, responStr, isShowDialog
            )
        )
    }
}
