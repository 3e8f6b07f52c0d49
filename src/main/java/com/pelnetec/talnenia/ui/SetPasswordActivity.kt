package com.pelnetec.talnenia.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.h1_2
import app.bridge.CallbackAdapter
import app.config.CallbackDispatcher
import app.core2.SetPasswordCoroutine
import app.coroutines.CoroutineDelays
import app.countrycode.SetPasswordBinding
import app.parcel.TextBuilder
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.tts4.TtsConfig
import app.util.AppUtils
import com.bumptech.glide.d_2
import com.pelnetec.talnenia.R

class SetPasswordActivity : BaseActivity(), View.OnClickListener {
    private lateinit var backView: View

    private lateinit var contentLayout: FrameLayout

    private lateinit var nextTextView: TextView

    private var passwordForm: SetPasswordBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // isInvalidLaunch() returns before anything is inflated, so the lateinit views stay unset
        // and no click listener is ever attached.
        if (isInvalidLaunch()) return
        val view = layoutInflater.inflate(R.layout.activity_set_password, null)
        setContentView(view)
        backView = findViewById(R.id.register_back_View)
        contentLayout = findViewById(R.id.register_content_layout)
        nextTextView = findViewById(R.id.register_next_TextView)
        nextTextView.setText(R.string.reset_password)
        val titleTextView = findViewById<TextView>(R.id.register_login_title_TextView)
        titleTextView.setText(R.string.label_change_password)
        backView.setOnClickListener(this)
        nextTextView.setOnClickListener(this)
        passwordForm = SetPasswordBinding(this)
        contentLayout.addView(passwordForm!!.rootView)
        passwordForm!!.apply {
            // The reset flag is set before applyMode() runs.
            this.resetPassword = true
            applyMode()
            onPasswordChangeCallback = CallbackDispatcher(21, this@SetPasswordActivity)
        }
        // Both fields take the same hint. Only the second label differs, asking for the password
        // again.
        passwordForm!!.getPasswordEditText().setHint(getString(R.string.new_password))
        passwordForm!!.getConfirmEditText().setHint(getString(R.string.new_password))
        passwordForm!!.firstLabelTextView!!.setText(R.string.new_password)
        passwordForm!!.getSecondLabelTextView().setText(R.string.please_input_password_again)
    }

    override fun onClick(v: View) {
        // While shouldShowAds() is true every click is dropped, the back view included.
        if (TtsConfig.shouldShowAds()) return
        when(v) {
            backView -> {
                onBackPressed()
            }
            nextTextView -> {
                val isConnect = AppUtils.isNetworkConnected()
                if (!isConnect) {
                    val message = getString(R.string.no_network_connect)
                    val builder = d_2.createDefaultOptions(this)
                    builder.title = "\u63d0\u793a"
                    builder.message = message
                    builder.cancelable = false
                    // The dialog is built before positiveAction is assigned, so the action can
                    // refer to it.
                    val dialog = TextBuilder.build(builder)
                    builder.positiveAction = CallbackAdapter(3, dialog)
                    TextBuilder.show(builder)
                    return
                }
                // checkConfirm() is evaluated only when checkPassword(true) passes.
                if (passwordForm!!.checkPassword(true) && passwordForm!!.checkConfirm()) {
                    val sdk = SdkInitializer.requireSdk()
                    val currentUser = sdk.accountModule.currentUser()
                    val scope = h1_2.f(this)
                    // The coroutine runs in a scope obtained from this activity.
                    CoroutineDelays.launch(scope, ErrorReporter2.dispatcher, null, SetPasswordCoroutine(this, currentUser, null, 1), 2)
                }
            }
        }
    }

    companion object {
        private const val initialState = 0
    }
}
