package dialog

import android.app.AlertDialog
import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.WindowManager

/**
 * Options of the app's message box: title, message, the two buttons and their colours, and the
 * window's place and size. [show] builds the dialog from them.
 */
class AlertDialogBuilder {
    lateinit var context: Context
    var cancelable: Boolean = true
    var dismissOnOutside: Boolean = true
    var canceledOnTouchOutside: Boolean by this::dismissOnOutside
    var gravity: Int = Gravity.CENTER
    var offset: Int = 0
    var width: Int = WindowManager.LayoutParams.MATCH_PARENT
    var height: Int = WindowManager.LayoutParams.MATCH_PARENT
    var color: Int = -1
    var title: CharSequence? = null
    var message: CharSequence? = null
    var positiveText: CharSequence? = null
    var negativeText: CharSequence? = null
    var titleColor: ColorStateList? = null
    var positiveButtonColor: ColorStateList? = null
    var negativeButtonColor: ColorStateList? = null
    /** Text size of the message in sp; 0 keeps the dialog theme's size. */
    var contentTextSize: Int = 0
    /** Runs when the positive button is pressed. */
    var onConfirm: (() -> Unit)? = null
    var listener: (() -> Unit)? by this::onConfirm

    fun setTitle(resId: Int): AlertDialogBuilder = apply { title = context.getString(resId) }

    fun setTitle(text: CharSequence?): AlertDialogBuilder = apply { title = text }

    fun setMessage(resId: Int): AlertDialogBuilder = apply { message = context.getString(resId) }

    fun setMessage(text: CharSequence?): AlertDialogBuilder = apply { message = text }

    fun setPositiveButton(resId: Int): AlertDialogBuilder = apply { positiveText = context.getString(resId) }

    fun setNegativeButton(resId: Int): AlertDialogBuilder = apply { negativeText = context.getString(resId) }

    fun setPositiveText(resId: Int): AlertDialogBuilder = setPositiveButton(resId)

    fun setNegativeText(resId: Int): AlertDialogBuilder = setNegativeButton(resId)

    /** Runs when the positive button is pressed (the same as [onConfirm]). */
    var onButtonClickListener: (() -> Unit)? by this::onConfirm

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
        builder.setPositiveButton(positiveText ?: context.getString(android.R.string.ok)) { _, _ -> onConfirm?.invoke() }
        negativeText?.let { builder.setNegativeButton(it, null) }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(dismissOnOutside)
        dialog.setOnShowListener {
            positiveButtonColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
            negativeButtonColor?.let { dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(it) }
            if (contentTextSize > 0) {
                dialog.findViewById<android.widget.TextView>(android.R.id.message)?.textSize = contentTextSize.toFloat()
            }
            titleColor?.let { c ->
                dialog.findViewById<android.widget.TextView>(android.R.id.title)?.setTextColor(c)
            }
        }
        dialog.show()
        dialog.window?.let { window ->
            window.setGravity(gravity)
            val attributes = window.attributes
            attributes.y = if (gravity == Gravity.CENTER) 0 else offset
            window.attributes = attributes
        }
        return dialog
    }
}
