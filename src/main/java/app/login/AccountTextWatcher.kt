/*
 * Builds the text watchers that a LoginActivity attaches to its login fields. The account watcher
 * copies each edit into the phone or email account field, refreshes the login button, hides the
 * tip and toggles the clear icon. The other watcher only refreshes the login button.
 */
package app.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.pelnetec.talnenia.ui.account.LoginActivity

/** 账号输入框监听。 */
internal fun LoginActivity.accountTextWatcher(): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        // A type of 0 stores the text as the phone account, and any other value stores it as the
        // email account.
        if (loginAccountType == 0) {
            phoneAccount = s.toString()
        } else {
            emailAccount = s.toString()
        }
        updateLoginButton()
        showTip("", false)
        // Any edit hides the tip icon until a later check shows it again.
        tipImageView.visibility = View.GONE
        // The clear icon is shown only while the account field holds text.
        if (accountEditText.text.isNotEmpty()) {
            clearImageView.visibility = View.VISIBLE
        } else {
            clearImageView.visibility = View.GONE
        }
    }
}

/** 其他输入框监听：仅刷新登录按钮状态。 */
internal fun LoginActivity.inputTextWatcher(): TextWatcher = object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {
        updateLoginButton()
    }
}
