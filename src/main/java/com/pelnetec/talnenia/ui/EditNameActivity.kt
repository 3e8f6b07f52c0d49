/*
 * Lets the user edit their nickname. onCreate wires the clear button, two NameTextWatcher
 * instances and a FocusChangeHandler, then loads the profile from the SDK on a main scope. When a
 * profile arrives it focuses the field, asks for the soft keyboard and pre-fills the current
 * nickname with the cursor at the end. Confirm trims the text, then hands a non-empty name to
 * ActionCoroutine with 4 or shows a toast.
 */
package com.pelnetec.talnenia.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.pelnetec.talnenia.R
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import android.view.inputmethod.InputMethodManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope as createMainScope
import kotlinx.coroutines.launch
import app.core2.NameTextWatcher
import app.countrycode.FocusChangeHandler
import app.store.ActionCoroutine
import ui.toast.ToastUtils

class EditNameActivity : BaseActivity(), View.OnClickListener {
    lateinit var editNameEditText: EditText
    lateinit var confirmTextView: TextView
    lateinit var clearImageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_edit_name_layout)
        editNameEditText = findViewById(R.id.edit_name_EditText)
        confirmTextView = findViewById(R.id.edit_name_confirm_TextView)
        clearImageView = findViewById(R.id.clear_text_ImageView)

        // setText("") fires both text watchers, just as typing does.
        clearImageView.setOnClickListener { editNameEditText.setText("") }
        confirmTextView.setOnClickListener(this)

        // Two watchers with arguments 0 and 1 are registered, and both receive every edit,
        // including the pre-fill and the clear.
        editNameEditText.addTextChangedListener(NameTextWatcher(0, this))
        editNameEditText.onFocusChangeListener = FocusChangeHandler(this, 3)
        editNameEditText.addTextChangedListener(NameTextWatcher(1, this))

        val mainScope = createMainScope()
        val lifecycleScope = ErrorReporter2.errorCollector
        // A null profile leaves the field empty, without focus or a keyboard request.
        val coroutineContext: suspend CoroutineScope.() -> Unit = {
            SdkInitializer.requireSdk().config.userSettings.userProfile()?.let { profile ->
                editNameEditText.requestFocus()
                (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(editNameEditText, InputMethodManager.SHOW_IMPLICIT)
                editNameEditText.setText(profile.nickName)
                // Puts the cursor after the pre-filled nickname so typing appends instead of
                // inserting at the start.
                editNameEditText.setSelection(editNameEditText.text.length)
            }
        }
        mainScope.launch(lifecycleScope, block = coroutineContext)
    }

    override fun onClick(view: View?) {
        if (view === confirmTextView) {
            // Trimming makes a whitespace-only entry count as empty, and the trimmed text is what
            // gets passed on.
            val nameText = editNameEditText.text.toString().trim()
            if (nameText.isNotEmpty()) {
                val mainScope = createMainScope()
                // The name goes to ActionCoroutine with 4 as its last argument, launched in a new
                // main scope.
                val coroutineContext = ActionCoroutine(this, nameText, null, 4)
                mainScope.launch { coroutineContext.invoke(null) }
            } else {
                ToastUtils.showShortToast(R.string.name_can_not_empty)
            }
        }
    }

}
