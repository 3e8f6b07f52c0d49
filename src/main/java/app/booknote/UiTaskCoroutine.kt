package app.booknote

import android.view.View
import app.dialog.RegisterTipDialog
import app.error.ErrorCode
import app.login.LoginHelpers
import app.login.OrderListViewHolder
import app.store.DialogDismissHandler
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.exception.ApiException
import com.pelnetec.talnenia.network.TalneNiaAllExceptionsApi
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import kotlinx.coroutines.CoroutineScope
import ui.toast.ToastUtils
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * A UI task launched with CoroutineDelays.launch; [kind] picks the body, [owner] is that body's
 * screen: 5 binds a new phone or email (BindPhoneOrEmailActivity), 7 asks for an order's receipt
 * (OrderListViewHolder). [completion] is unused: each launch starts a fresh task.
 */
class UiTaskCoroutine(
    private val owner: Any,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?,
    private val kind: Int,
) : Function2<CoroutineScope, Continuation<Unit>, Any?> {

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        val body: suspend () -> Unit = { run() }
        return body.startCoroutineUninterceptedOrReturn(completion)
    }

    private suspend fun run() {
        when (kind) {
            5 -> bindAccount(owner as BindPhoneOrEmailActivity)
            7 -> requestReceipt(owner as OrderListViewHolder)
            else -> throw IllegalArgumentException("UiTaskCoroutine: unknown kind $kind")
        }
    }

    /**
     * Binds the form's account, a phone (sent with its country code) or an email, with the code
     * that went to it. On success the stored profile is fetched again for the account screens, and
     * a tip names the bound account; closing it tells them and leaves (DialogDismissHandler 2).
     */
    private suspend fun bindAccount(activity: BindPhoneOrEmailActivity) {
        val form = activity.bindForm ?: return
        val email = form.registerType == 2
        val input = form.accountInput!!.text.toString().trim()
        val account = if (email) input else LoginHelpers.readCountryCode(form.countryCodeView!!) + input
        val code = form.verifyCodeInput!!.text.toString().trim()
        val loadingDialog = form.loadingDialog
        if (!loadingDialog.isShowing) loadingDialog.show()
        try {
            val sdk = SdkInitializer.requireSdk()
            val api = TalneNiaAllExceptionsApi(sdk.config, sdk.core.sessionFlow)
            if (email) api.bindingEmail(account, code) else api.bindingMobile(account, code)
            // The account is bound either way; a failed fetch leaves the stored profile as it was.
            try {
                sdk.userRepository.refreshLicenses(isLocal = false)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ErrorReporter2.reportError(e)
            }
            loadingDialog.dismiss()
            RegisterTipDialog(activity, 0).apply {
                setOnDismissListener(DialogDismissHandler(2, activity))
                show()
                setTipTitle(activity.getString(if (email) R.string.bind_email else R.string.bind_phone))
                setTipText(account)
            }
        } catch (e: CancellationException) {
            loadingDialog.dismiss()
            throw e
        } catch (e: ApiException) {
            loadingDialog.dismiss()
            when (e.errno) {
                // A wrong code is shown on the code field, an account that is taken on the account field.
                ErrorCode.InvalidVerificationCode.code -> {
                    form.codeErrorTextView.setText(R.string.invalid_verification_code)
                    form.codeErrorTextView.visibility = View.VISIBLE
                    form.codeInputView!!.isSelected = true
                }
                ErrorCode.UserExists.code -> form.showHint(true, activity.getString(
                    if (email) R.string.email_already_exist else R.string.phone_number_already_exist
                ))
                else -> ToastUtils.showToast(e.msg)
            }
        } catch (e: Exception) {
            loadingDialog.dismiss()
            ToastUtils.showToast(R.string.io_error)
        }
    }

    /** The receipt goes to the user's bound email; the row's button is off while the request runs. */
    private suspend fun requestReceipt(holder: OrderListViewHolder) {
        val order = holder.orderEntity ?: return
        holder.receiptButton.isEnabled = false
        try {
            SdkInitializer.requireSdk().api.getOrderReceipt(order.orderId)
            val email = MineFragment.currentUser?.email
            ToastUtils.showToast(holder.itemView.context.getString(R.string.lbl_receipt) + ": " + email)
        } catch (e: ApiException) {
            ToastUtils.showToast(e.msg)
        } catch (e: Exception) {
            ToastUtils.showToast(R.string.io_error)
        } finally {
            holder.receiptButton.isEnabled = true
        }
    }
}
