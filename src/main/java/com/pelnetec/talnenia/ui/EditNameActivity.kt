package com.pelnetec.talnenia.ui

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.b_2
import com.google.android.material.datepicker.m
import com.pelnetec.talnenia.R
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import coroutines.createMainScope
import coroutines.launch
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
        // When this returns true, onCreate exits before the views are bound or the launch below
        // runs.
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_edit_name_layout)
        editNameEditText = findViewById(R.id.edit_name_EditText)
        confirmTextView = findViewById(R.id.edit_name_confirm_TextView)
        clearImageView = findViewById(R.id.clear_text_ImageView)

        clearImageView.setOnClickListener(m(22, this))
        confirmTextView.setOnClickListener(this)

        // Both watchers stay registered and fire on every edit, in the order they were added.
        editNameEditText.addTextChangedListener(NameTextWatcher(this, 0))
        editNameEditText.onFocusChangeListener = FocusChangeHandler(this, 3)
        editNameEditText.addTextChangedListener(NameTextWatcher(this, 1))

        val mainScope = createMainScope()
        val lifecycleScope = ErrorReporter2.errorCollector
        val coroutineContext = b_2(this, null, 29)
        mainScope.launch(lifecycleScope, block = coroutineContext)
    }

    override fun onClick(view: View?) {
        if (view === confirmTextView) {
            // The text is trimmed before the empty check, so a name of only spaces shows the
            // toast. The trimmed text is what gets submitted.
            val nameText = editNameEditText.text.toString().trim()
            if (nameText.isNotEmpty()) {
                val mainScope = createMainScope()
                val coroutineContext = ActionCoroutine(this, nameText, null, 4)
                mainScope.launch(block = coroutineContext)
            } else {
                ToastUtils.showShortToast(R.string.name_can_not_empty)
            }
        }
    }

}
