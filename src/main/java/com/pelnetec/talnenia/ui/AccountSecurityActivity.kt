/*
 * Shows which email and phone are bound to the signed-in account and sends taps to the
 * delete-account, device-manager, bind and verify screens. onCreate binds the views, then fills
 * them from the profile cached in MineFragment or, if that is null, from an async SDK profile
 * lookup. bindAccountInfo sets visibility and text, and onClick later reads the bound text views
 * back to choose between binding and verifying. An account-change event either closes the screen
 * or reloads the profile, and a tap while logged out clears both bound texts and starts SSO login.
 */
package com.pelnetec.talnenia.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.BindPhoneOrEmailActivity
import com.pelnetec.talnenia.ui.account.DeviceManagerActivity
import com.pelnetec.talnenia.ui.account.SSOLoginActivity
import com.pelnetec.talnenia.ui.user.DeleteAccountActivity
import app.entity.UserProfile
import app.event.FlagWrapper
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.booknote.MineFragment
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util9.FormatUtils
import android.view.View.OnClickListener

class AccountSecurityActivity : BaseActivity(), OnClickListener {

    lateinit var deleteAccountLayout: RelativeLayout
    lateinit var deviceManagerLinearLayout: LinearLayout
    lateinit var bindEmailLayout: GroupImageTextLayout
    lateinit var bindPhoneLayout: GroupImageTextLayout
    lateinit var changePasswordLayout: GroupImageTextLayout

    lateinit var bindEmailTextView: TextView
    lateinit var bindPhoneTextView: TextView
    lateinit var unbindEmailTextView: TextView
    lateinit var unbindPhoneTextView: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_account_security_layout)

        deleteAccountLayout = findViewById(R.id.setting_delete_account_Layout)
        deviceManagerLinearLayout = findViewById(R.id.account_security_device_manager_LinearLayout)
        bindEmailLayout = findViewById(R.id.account_security_bind_email_layout)
        bindPhoneLayout = findViewById(R.id.account_security_bind_phone_layout)
        changePasswordLayout = findViewById(R.id.account_security_change_password_layout)

        bindEmailTextView = findViewById(R.id.account_security_bind_email_TextView)
        bindPhoneTextView = findViewById(R.id.account_security_bind_phone_TextView)
        unbindEmailTextView = findViewById(R.id.account_security_unbind_email_TextView)
        unbindPhoneTextView = findViewById(R.id.account_security_unbind_phone_TextView)

        deleteAccountLayout.setOnClickListener(this)
        deviceManagerLinearLayout.setOnClickListener(this)
        bindEmailLayout.setOnClickListener(this)
        bindPhoneLayout.setOnClickListener(this)
        changePasswordLayout.setOnClickListener(this)

        val user = MineFragment.currentUser
        if (user != null) {
            bindAccountInfo(user)
        } else {
            loadAccountInfo()
        }
    }


    /**
     * Each call starts its own MainScope coroutine, with errors sent to
     * ErrorReporter2.exceptionHandler; a null profile leaves the views unchanged.
     */
    fun loadAccountInfo() {
        MainScope().launch(ErrorReporter2.exceptionHandler) {
            val user = SdkInitializer.requireSdk().config.userSettings.userProfile()
            if (user != null) {
                bindAccountInfo(user)
            }
        }
    }

    /**
     * The delete row follows the live session state, not the profile passed in; the email row and
     * the phone row each show either the bound value or the unbound label, never both.
     */
    fun bindAccountInfo(user: UserProfile) {
        if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            deleteAccountLayout.visibility = View.VISIBLE
        } else {
            deleteAccountLayout.visibility = View.GONE
        }

        // check email & phone
        val email = user.email
        val phone = user.phone
        // Null and empty values both count as unbound.
        if (!email.isNullOrEmpty()) {
            bindEmailTextView.visibility = View.VISIBLE
            unbindEmailTextView.visibility = View.GONE
            bindEmailTextView.setText(user.email)
        } else {
            bindEmailTextView.visibility = View.GONE
            unbindEmailTextView.visibility = View.VISIBLE
        }

        if (!phone.isNullOrEmpty()) {
            bindPhoneTextView.visibility = View.VISIBLE
            unbindPhoneTextView.visibility = View.GONE
            // Only the masked form reaches the text view, and onClick later checks that text for
            // emptiness.
            bindPhoneTextView.setText(
                FormatUtils.maskPhoneNumber(phone)
            )
        } else {
            bindPhoneTextView.visibility = View.GONE
            unbindPhoneTextView.visibility = View.VISIBLE
        }

    }

    /**
     * EventBus delivers this on the main thread: a true status closes the screen, and false
     * reloads the profile from the SDK.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun OnChangeAccountSuccessEvent(event: FlagWrapper) {
        if (event.status) {
            finish()
        } else {
            loadAccountInfo()
        }
    }

    /**
     * Views are matched by identity; the AccountSecurityType extra is 4 for email, 3 for phone and
     * 5 for a password change.
     */
    override fun onClick(v: View?) {

        // The session is checked again on every tap, so a session lost since the rows were bound
        // falls into the logged-out branch.
        if (SdkInitializer.requireSdk().account.session.isLoggedIn()) {
            if (v == deleteAccountLayout) {
                startActivity(Intent(this, DeleteAccountActivity::class.java))
            } else if (v == deviceManagerLinearLayout) {
                startActivity(Intent(this, DeviceManagerActivity::class.java))
            } else if (v == bindEmailLayout) {
                // If the shown text is blank after trimming, nothing is bound yet and the bind
                // screen opens; otherwise the existing value must first be verified in
                // SecurityVerifyActivity.
                if (bindEmailTextView.text.trim().toString().isEmpty()) {
                    Intent(this, BindPhoneOrEmailActivity::class.java).apply {
                        putExtra("AccountSecurityType", 4)
                        startActivity(this)
                    }
                } else {
                    Intent(this, SecurityVerifyActivity::class.java).apply {
                        putExtra("AccountSecurityType", 4)
                        startActivity(this)
                    }
                }
            } else if (v == bindPhoneLayout) {
                // The same rule applies as for email, with type 3: a blank phone text opens
                // binding, and a masked number opens verification.
                if (bindPhoneTextView.text.trim().toString().isEmpty()) {
                    Intent(this, BindPhoneOrEmailActivity::class.java).apply {
                        putExtra("AccountSecurityType", 3)
                        startActivity(this)
                    }
                } else {
                    Intent(this, SecurityVerifyActivity::class.java).apply {
                        putExtra("AccountSecurityType", 3)
                        startActivity(this)
                    }
                }
            } else if (v == changePasswordLayout) {
                // A password change always starts with verification.
                Intent(this, SecurityVerifyActivity::class.java).apply {
                    putExtra("AccountSecurityType", 5)
                    startActivity(this)
                }
            }
        } else {
            // Clearing both texts makes later taps treat email and phone as unbound until
            // loadAccountInfo binds them again.
            bindEmailTextView.setText("")
            bindPhoneTextView.setText("")
            // The callback reloads the profile and binds the rows again.
            SSOLoginActivity.startLogin(this) { loadAccountInfo() }

        }
    }

}
