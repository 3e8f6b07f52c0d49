/*
 * Shows the account screen and, as soon as it is created, requests the user's info from the server
 * and turns the raw HTTP response into an ApiResult. onCreate binds the views and registers this
 * activity as their click listener. It then passes showDialog to checkShowDialogAndPutKey and runs
 * a block through executeCall that sends the request, parses either the body or the error body,
 * and posts the outcome to presenterUtil.handler. There, errno 200 routes the data to initData and
 * any other errno goes to onFail, with LoadingDialog dismissed in both cases.
 */
package com.pelnetec.talnenia.ui.account

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.ralterix.lib.api.BaseViewInterface
import com.ralterix.lib.api.JsonUtil
import com.ralterix.lib.api.PresenterUtil
import com.ralterix.lib.widget.group.GroupSideAlignLayout
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.base.ApiConfig
import com.pelnetec.talnenia.base.RootActivity
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import com.pelnetec.talnenia.ui.widgets.WidgetMineItemLayout
import com.ralterix.lib.config.ApiConfig as ApiHelper
import com.ralterix.lib.base.BaseData as ApiResult
import com.ralterix.lib.log.LogUtil
import com.ralterix.lib.widget.dialog.LoadingDialog
import ui.toast.ToastUtils as ToastUtil
import com.pelnetec.talnenia.entity.UserInfoEntity
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * Serves as its own click listener and as the BaseViewInterface whose initData and onFail receive
 * the request outcome.
 */
class UserInfoActivity : RootActivity(), View.OnClickListener, BaseViewInterface {
    private lateinit var avatarImageView: ImageView
    private lateinit var genderLayout: WidgetMineItemLayout
    private lateinit var ageLayout: WidgetMineItemLayout
    private lateinit var beliefAgeLayout: WidgetMineItemLayout
    private lateinit var changePasswordLayout: WidgetMineItemLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.actiity_user_info_layout)
        bindViews()
        setClickListeners()
        val presenterUtil = PresenterUtil.get()
        val api = ApiConfig.getUserInfoApi()
        // The same local value is read both when starting the request and inside the posted block,
        // so the dialog dismissal always matches the earlier checkShowDialogAndPutKey call.
        val showDialog = true
        presenterUtil.checkShowDialogAndPutKey(this, showDialog, null)
        // The request runs in the background; the result is delivered on the handler's thread
        presenterUtil.executeCall(api, {
            // execute() is synchronous, and result starts as an empty ApiResult so the failure
            // branches can fill errno and msg in place.
            val response = presenterUtil.retrofitService.getData(api).execute()
            var result = ApiResult<UserInfoEntity>()
            // Both success and error paths overwrite this with the body text or an empty string,
            // so "NULL" is logged only when reading the error body throws.
            var responseText = "NULL"
            if (response.isSuccessful) {
                // A missing body becomes "", which JSONObject rejects with JSONException, so that
                // case gets ERROR_RESPONSE_FORMAT.
                val body = response.body() ?: ""
                responseText = body
                try {
                    val jsonObject = JSONObject(body)
                    // The envelope must carry both keys: {"errno":200,"msg":"ok"} is parsed, while
                    // {"code":0} gets ERROR_JSON_FORMAT without any Gson parsing.
                    if (jsonObject.has("errno") && jsonObject.has("msg")) {
                        result = if (jsonObject.has("data")) {
                            // Whichever branch is taken, the whole body is parsed with the same
                            // TypeToken, not just the "data" value.
                            when (jsonObject.getString("data")) {
                                "{}", "[]" -> JsonUtil.gson.fromJson<ApiResult<UserInfoEntity>>(
                                    body, object : TypeToken<ApiResult<UserInfoEntity>>() {}.type
                                )
                                else -> JsonUtil.gson.fromJson<ApiResult<UserInfoEntity>>(
                                    body, object : TypeToken<ApiResult<UserInfoEntity>>() {}.type
                                )
                            }
                        } else {
                            JsonUtil.gson.fromJson<ApiResult<UserInfoEntity>>(
                                body, object : TypeToken<ApiResult<UserInfoEntity>>() {}.type
                            )
                        }
                    } else {
                        result.errno = PresenterUtil.ERROR_JSON_FORMAT
                        result.msg = ApiHelper.getString(com.ralterix.lib.api.R.string.back_result_not_fit_interface)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    result.errno = PresenterUtil.ERROR_RESPONSE_FORMAT
                    // The api path is appended so the message names the endpoint that returned
                    // non-JSON text.
                    result.msg = ApiHelper.getString(com.ralterix.lib.api.R.string.back_result_not_json) + api
                }
            } else {
                try {
                    // Reading the error body can throw IOException, which is caught below using
                    // the HTTP status.
                    val errorText = response.errorBody()?.string() ?: ""
                    responseText = errorText
                    // An empty error body leaves result as the fresh ApiResult, so its default
                    // errno decides the branch taken in the handler.
                    if (!errorText.isNullOrEmpty()) {
                        result = JsonUtil.gson.fromJson<ApiResult<UserInfoEntity>>(
                            errorText, object : TypeToken<ApiResult<UserInfoEntity>>() {}.type
                        )
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    // The HTTP status becomes errno; for example, an unreadable 500 response gives
                    // errno 500 and msg "<io_error text>(500), <exception message>".
                    result.errno = response.code()
                    result.msg = "${ApiHelper.getString(com.ralterix.lib.api.R.string.io_error)}(${response.code()}), ${e.message}"
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                    result.errno = response.code()
                    result.msg = "${ApiHelper.getString(com.ralterix.lib.api.R.string.json_form_error)}(${response.code()}), ${e.message}"
                }
            }
            // result and responseText are captured as they stand after parsing, and the UI
            // callbacks run on the handler's thread.
            presenterUtil.handler.post {
                // Only errno 200 counts as success, so an HTTP 200 whose envelope carries another
                // errno still goes to onFail.
                if (result.errno == 200) {
                    initData(api, result.data)
                } else {
                    // A toast is shown only when ApiHelper.checkRelogin returns false. The
                    // failure is logged either way.
                    onFail(api, result, !ApiHelper.checkRelogin(api, result))
                    // The serialized result is logged next to the raw response text, so a parse
                    // mismatch can be compared against what the server sent.
                    LogUtil.e("data = " + JsonUtil.objectToJson(result), "返回数据为:" + responseText)
                }
                if (showDialog) {
                    LoadingDialog.dismissDialog()
                }
            }
        }, { msg, showToast ->
            onFail(api, msg, showToast)
        })
    }

    /**
     * The casts throw ClassCastException if the layout declares a different view type for any of
     * these ids.
     */
    private fun bindViews() {
        val titleLayout = findViewById<View>(R.id.user_info_top_title_Layout) as CommTopTitleLayout
        avatarImageView = findViewById<View>(R.id.user_info_avatar_ImageView) as ImageView
        val nicknameLayout = findViewById<View>(R.id.user_info_nickname_Layout) as GroupSideAlignLayout
        val emailLayout = findViewById<View>(R.id.user_info_email_address_Layout) as GroupSideAlignLayout
        val phoneLayout = findViewById<View>(R.id.user_info_phone_number_Layout) as GroupSideAlignLayout
        genderLayout = findViewById<View>(R.id.user_info_gender_Layout) as WidgetMineItemLayout
        ageLayout = findViewById<View>(R.id.user_info_age_Layout) as WidgetMineItemLayout
        beliefAgeLayout = findViewById<View>(R.id.user_info_belief_age_Layout) as WidgetMineItemLayout
        changePasswordLayout = findViewById<View>(R.id.user_info_change_password_Layout) as WidgetMineItemLayout
    }

    /**
     * This must run after bindViews, because the lateinit fields would otherwise throw
     * UninitializedPropertyAccessException.
     */
    private fun setClickListeners() {
        avatarImageView.setOnClickListener(this)
        changePasswordLayout.setOnClickListener(this)
        beliefAgeLayout.setOnClickListener(this)
        genderLayout.setOnClickListener(this)
        ageLayout.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Views are matched by identity against the bound fields, and only the avatar starts
        // another screen.
        if (v == avatarImageView) {
            startActivity(Intent(this, ViewAvatarActivity::class.java))
        }
    }

    override fun <T : Any?> initData(api: String, data: T) {

    }

    override fun onFail(api: String, msg: ApiResult<*>, showToast: Boolean) {
        if (showToast) {
            ToastUtil.showToast(msg.msg)
        }
    }
}
