package com.pelnetec.talnenia.tools.util

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText
import android.widget.ImageView

/** Shows or hides a password field's text; the eye image is selected while the text shows. */
object PasswordVisibilityToggle {
    @JvmStatic
    fun updatePasswordState(editText: EditText, stateImageView: ImageView, visible: Boolean) {
        editText.transformationMethod = if (visible) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        stateImageView.isSelected = visible
        // Changing the transformation puts the cursor at the start.
        editText.setSelection(editText.text.length)
    }
}
