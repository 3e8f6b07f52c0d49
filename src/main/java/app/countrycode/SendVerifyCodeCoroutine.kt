/*
 * Wraps two unrelated suspend actions in one function object, chosen by the constructor and kept
 * in kind. The verify-code path shows a loading dialog and fetches a token through ErrorReporter2.
 * It then signs the token's MD5 hex digest and sends the request, reports the outcome to the
 * helper's handler, and maps API error codes to hints, dialogs or a toast. The write path fills
 * the caller's IntRef, which the caller can read after invoke returns.
 */
package app.countrycode

import android.os.Message
import com.pelnetec.talnenia.R
import ui.toast.ToastUtil
import d9.ErrorReporter2
import java.security.MessageDigest
import java.util.Locale
import kotlin.jvm.internal.Ref.IntRef
import app.tts4.ErrorHandler
import app.tts4.SdkInitializer
import app.alipay.VerifyCodeRequestLambda
import app.constants.VerifyCodeType
import store.d_2
import store.g0_2
import store.x_2
import app.dialog.RegisterTipDialog
import app.support2.DialogCallbacks
import app.util9.AppUtils
import app.error.ApiException
import app.error.ErrorCode
import app.network2.AuthRequestLambda
import app.network2.RemoteFetchCoroutine
import zd.ByteUtils

/**
 * Suspend block with two kinds: 0 sends a verification code for [VerifyCodeHelper],
 * 1 writes new data through a data store write scope and records the new version.
 */
class SendVerifyCodeCoroutine : suspend (Any?) -> Unit {

    /**
     * invoke runs sendVerifyCode for 0 and writeData for any other value, so subject, argument and
     * flag mean different things for each kind.
     */
    private val kind: Int
    private val flag: Boolean
    private val subject: Any?
    private val argument: Any?
    private val versionRef: IntRef?

    constructor(versionRef: IntRef, dataStore: x_2<*>, newData: Any?, updateCache: Boolean) {
        this.kind = 1
        this.versionRef = versionRef
        this.argument = dataStore
        this.subject = newData
        this.flag = updateCache
    }

    /**
     * Leaves versionRef null, which is safe only because kind 0 never reaches writeData and its
     * non-null assertion.
     */
    constructor(helper: VerifyCodeHelper, isPhone: Boolean, account: String) {
        this.kind = 0
        this.versionRef = null
        this.subject = helper
        this.flag = isPhone
        this.argument = account
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun invoke(receiver: Any?) {
        // The receiver is ignored for kind 0 and cast to the write scope otherwise.
        when (this.kind) {
            0 -> sendVerifyCode()
            else -> writeData(receiver as g0_2<Any?>)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun writeData(scope: g0_2<Any?>) {
        val dataStore = this.argument as x_2<Any?>
        val version = this.versionRef!!
        // The value from dataStore.g().a() is stored in the shared IntRef before the scope
        // receives the data.
        version.element = dataStore.g().a()
        scope.b(this.subject)
        if (this.flag) {
            // Only when flag is set does dataStore.h.t get an entry built from the data, its hash
            // code (0 for null) and the version stored above.
            dataStore.h.t(d_2(this.subject, this.subject?.hashCode() ?: 0, version.element))
        }
    }

    private suspend fun sendVerifyCode() {
        val helper = this.subject as VerifyCodeHelper
        val handler = helper.handler
        val dialog = helper.loadingDialog
        val context = helper.context
        try {
            if (!dialog.isShowing) {
                dialog.show()
            }
            val key = ByteUtils.resolveKey("7935c3abdcd440f47dcdcaa0e39cc51a")
            val authApi = SdkInitializer.sdk().sessionManager.authApi
            val appInfo = authApi.appInfo
            // A null token skips both requests and the handler message, so only the dialog is
            // dismissed.
            val token = ErrorReporter2.execute(
                appInfo,
                AuthRequestLambda(null, authApi, 0),
                RemoteFetchCoroutine(appInfo, null, 3),
            ) as String?
            if (token != null) {
                val bytes = token.toByteArray(Charsets.UTF_8)
                val digest = MessageDigest.getInstance("MD5").digest(bytes)
                // Each digest byte becomes two hex characters, high nibble first. For example, the
                // byte 0xA7 gives indexes 10 and 7, i.e. "a7", and the 16-byte MD5 digest yields
                // 32 characters.
                val hexChars = CharArray(digest.size * 2)
                for (index in digest.indices) {
                    val value = digest[index]
                    val charIndex = index * 2
                    hexChars[charIndex] = "0123456789abcdef"[(value.toInt() and 255) ushr 4]
                    hexChars[charIndex + 1] = "0123456789abcdef"[value.toInt() and 15]
                }
                val hex =
                    if (hexChars.isNotEmpty()) String(hexChars).lowercase(Locale.ROOT) else ""
                // The signature covers both the hex digest and the raw token bytes, and is sent
                // with the token and key.
                val signature = ByteUtils.sign(hex, bytes)
                SdkInitializer.sdk().sessionManager.prepare()

                val sessionManager = SdkInitializer.sdk().sessionManager
                val account = this.argument as String
                val type = if (helper.isResetPassword) VerifyCodeType.RESET else VerifyCodeType.REGISTER0
                val language = AppUtils.getLanguage().value
                val requestApi = sessionManager.authApi
                val requestInfo = requestApi.appInfo
                // With flag true, the account goes in the fourth argument and the fifth is empty.
                // With flag false they swap, and a tip dialog then shows the email-sent message
                // with the text of accountEditText, which must be non-null.
                if (this.flag) {
                    ErrorReporter2.execute(
                        requestInfo,
                        VerifyCodeRequestLambda(null, requestApi, "", account, language, type, token, key, signature),
                        RemoteFetchCoroutine(requestInfo, null, 11),
                    )
                } else {
                    ErrorReporter2.execute(
                        requestInfo,
                        VerifyCodeRequestLambda(null, requestApi, account, "", language, type, token, key, signature),
                        RemoteFetchCoroutine(requestInfo, null, 11),
                    )
                    val tipDialog = RegisterTipDialog(context, 0)
                    tipDialog.show()
                    val template = context.getString(R.string.have_send_an_verify_code_to_your_email)
                    tipDialog.setMessage(String.format(template, helper.accountEditText!!.text.toString()))
                }
                // Sent only after a request returned without throwing, while the catch sends arg1
                // 201 with the same what.
                handler.sendMessage(Message().apply { what = 101; arg1 = 200 })
            }
            dialog.dismiss()
        } catch (error: Throwable) {
            // Any failure, from the token fetch or either request, dismisses the dialog and
            // notifies the handler before the error is sorted.
            dialog.dismiss()
            handler.sendMessage(Message().apply { what = 101; arg1 = 201 })
            if (error is ApiException) {
                val code = error.code
                if (code == ErrorCode.UserNotExists.code || code == ErrorCode.UserNotExists2.code) {
                    helper.showAccountHint(context.getString(R.string.this_account_not_exist), true, true)
                } else if (code == ErrorCode.SmsExceedLimit.code) {
                    AppUtils.showTipDialog(
                        context,
                        context.getString(R.string.warm_prompt_title),
                        context.getString(R.string.verification_code_too_often),
                        DialogCallbacks(22),
                    )
                } else if (code == ErrorCode.UserExists.code) {
                    // With the account type shown, type 1 gets the phone message and any other
                    // type the email message.
                    if (helper.showsAccountType) {
                        if (helper.accountType == 1) {
                            helper.showHint(true, context.getString(R.string.phone_number_already_exist))
                        } else {
                            helper.showHint(true, context.getString(R.string.email_already_exist))
                        }
                    } else {
                        helper.showHint(true, context.getString(R.string.user_already_exist))
                    }
                } else {
                    ToastUtil.show(context.getString(R.string.send_failed_please_check))
                }
            } else {
                // Throwables that are not ApiException go to the shared ErrorHandler instead of a
                // screen message.
                ErrorHandler.handle(error)
            }
        }
    }
}
