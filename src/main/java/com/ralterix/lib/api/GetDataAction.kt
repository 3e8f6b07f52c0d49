/*
 * Runs one GET request through util.retrofitService and turns the reply into a Result (BaseData
 * under an import alias), which is posted to util.handler rather than returned. A successful body
 * is first checked with org.json for errno and msg, and only then parsed by Gson with a TypeToken
 * chosen by what "data" holds. An error body goes straight to Gson, and the read and parse
 * failures caught here become errno and msg.
 */
package com.ralterix.lib.api

import com.ralterix.lib.base.BaseData as Result
import com.google.gson.JsonSyntaxException

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

class GetDataAction(
    private val util: PresenterUtil,
    private val api: String,
    private val isShowDialog: Boolean,
    private val viewInterface: BaseViewInterface
) : () -> Unit {
    override fun invoke() {

        val call = util.retrofitService.getData(api)

        // execute() is synchronous, so invoke blocks its thread until the server answers or the
        // call throws.
        val resultResponse = call.execute()
        var result: Result<Any> = Result()
        // Stays "NULL" only when errorBody().string() throws before the assignment.
        var responStr: String = "NULL"
        if (resultResponse.isSuccessful()) {
            // A null body becomes "", which JSONObject rejects, so it ends in the JSONException
            // branch.
            responStr = resultResponse.body() ?: ""
            try {
                val jo = JSONObject(responStr)
                if (jo.has("errno") && jo.has("msg")) {
                    result = if (jo.has("data")) {

                        // empty "data" payloads are parsed with their own type
                        when (jo.getString("data")) {
                            "[]", "{}" -> JsonUtil.gson.fromJson<Result<Any>>(responStr, GetDataEmptyType().type)
                            else -> JsonUtil.gson.fromJson<Result<Any>>(responStr, GetDataPayloadType().type)
                        }

                    } else {
                        // Without a "data" key the whole reply is read with the root type.
                        JsonUtil.gson.fromJson(responStr,
                            GetDataRootType().type)
                    }

                }else{
                    // A JSON reply missing errno or msg keeps the blank Result and only gets these
                    // two fields set.
                    result.errno = PresenterUtil.ERROR_JSON_FORMAT
                    result.msg = R.string.back_result_not_fit_interface.r2String()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                // Example: plain text such as "OK" fails JSONObject, giving ERROR_RESPONSE_FORMAT
                // and a message ending with api.
                result.errno = PresenterUtil.ERROR_RESPONSE_FORMAT
                result.msg = R.string.back_result_not_json.r2String() + api
            }
        } else {
            try {
                responStr = resultResponse.errorBody()?.string() ?: ""
                if(responStr.isNotEmpty()){
                    // An empty error body skips parsing and leaves the default Result untouched.
                    result = JsonUtil.gson.fromJson<Result<Any>>(responStr, GetDataBodyType().type)
                }
            } catch (e: IOException) {
                e.printStackTrace()
                // errno is the HTTP status; a 500 puts "(500), " before the exception message.
                result.errno = resultResponse.code()
                result.msg = R.string.io_error.r2String() + "(" + resultResponse.code() + "), " + e.message
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                result.errno = resultResponse.code()
                result.msg = R.string.json_form_error.r2String() + "(" + resultResponse.code() + "), " + e.message
            }
        }

        // The handling runs later on the handler's thread, not inside invoke.
        util.handler.post(
            DealResponseRunnable(
                result, viewInterface, api, responStr, isShowDialog
            )
        )

    }

}
