/*
 * Holds a click action for ResetPasswordActivity. A kind of 0 closes the screen. Any other kind
 * checks the verification code, then saves the password and moves the form to its next step.
 */
package app.login

import app.countrycode.SetPasswordBinding
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.ResetPasswordActivity
import ui.toast.ToastUtils

class ResetPasswordAction(private val activity: ResetPasswordActivity, private val kind: Int) : () -> Unit {
    override operator fun invoke() {
        when(kind) {
            0 ->  activity.finish()
            else ->
                activity.binding!!.run {
                    // An empty code shows a toast and skips validate; otherwise the result of
                    // validate(true) decides.
                    val valid = if (codeEditText!!.text.length <= 0) {
                        ToastUtils.showShortToast(R.string.input_verify_code)
                        false
                    } else {
                        validate(true)
                    }
                    if (valid) {
                        savePassword()
                        // These names resolve on the binding. Once the password is saved, the flag
                        // is set, the button label changes, and the binding advances a step.
                        passwordSaved = true
                        this@ResetPasswordAction.activity.nextTextView.setText(R.string.reset_password)
                        // Read again with !!, so a binding cleared in the meantime throws
                        // NullPointerException.
                        val binding: SetPasswordBinding = this@ResetPasswordAction.activity.binding!!
                        binding.showNextStep()
                    }
                }
        }
    }
}
