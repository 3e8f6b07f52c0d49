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
    /** Least height of the message in dp; 0 keeps the message's own height. */
    var messageHeight: Int = 0
    var confirmTextColor: ColorStateList? by this::positiveButtonColor
    /** Runs when the positive button is pressed. */
    var onConfirm: (() -> Unit)? = null
    var listener: (() -> Unit)? by this::onConfirm

    fun setTitle(resId: Int): AlertDialogBuilder = apply { title = context.getString(resId) }

    fun setTitle(text: CharSequence?): AlertDialogBuilder = apply { title = text }

    fun setMessage(resId: Int): AlertDialogBuilder = apply { message = context.getString(resId) }

    fun setMessage(text: CharSequence?): AlertDialogBuilder = apply { message = text }

    fun setPositiveButton(resId: Int): AlertDialogBuilder = apply { positiveText = context.getString(resId) }

    fun setPositiveButton(text: CharSequence?): AlertDialogBuilder = apply { positiveText = text }

    /** Runs [listener] when the positive button is pressed. */
    fun setOnPositiveButtonClickListener(listener: () -> Unit): AlertDialogBuilder = apply { onConfirm = listener }

    fun setNegativeButton(resId: Int): AlertDialogBuilder = apply { negativeText = context.getString(resId) }

    fun setPositiveText(resId: Int): AlertDialogBuilder = setPositiveButton(resId)

    fun setNegativeText(resId: Int): AlertDialogBuilder = setNegativeButton(resId)

    /** Runs when the positive button is pressed (the same as [onConfirm]). */
    var onButtonClickListener: (() -> Unit)? by this::onConfirm

    /**
     * When set, told of both buttons instead of [onConfirm]: which is 1 for the positive button and
     * 2 for the negative one.
     */
    var onClick: app.core2.QueryDriver? = null

    /** Colours the positive button's text with the colour resource [resId]. */
    fun setPositiveColor(resId: Int): AlertDialogBuilder = apply { positiveButtonColor = context.getColorStateList(resId) }

    /** Same as [setPositiveColor]. */
    fun setButtonColor(resId: Int): AlertDialogBuilder = setPositiveColor(resId)

    /** Told of both buttons as (which, dialog), which being 1 for the positive button and 2 for the negative one. */
    fun setListener(listener: (Int, android.app.Dialog) -> Unit): AlertDialogBuilder = apply {
        onClick = app.core2.QueryDriver { dialog, _, which -> listener(which, dialog) }
    }

    /** The cancel/confirm style: cancel is the negative button, confirm the positive one. */
    fun setCancelText(resId: Int): AlertDialogBuilder = setNegativeButton(resId)

    fun setConfirmText(resId: Int): AlertDialogBuilder = setPositiveButton(resId)

    /** Leaves the dialog with the confirm button only. */
    fun hideCancelButton(): AlertDialogBuilder = apply { negativeText = null }

    var confirmText: CharSequence? by this::positiveText

    /**
     * Told when the confirm button is pressed, as button 2 of the cancel/confirm pair (the
     * listeners act only on 2); the cancel button just closes the dialog.
     */
    var onConfirmListener: app.core2.QueryDriver? = null
    var onConfirmClick: app.core2.QueryDriver? by this::onConfirmListener

    fun show(): AlertDialog {
        val builder = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(cancelable)
        builder.setPositiveButton(positiveText ?: context.getString(android.R.string.ok)) { d, _ ->
            val click = onClick
            val confirm = onConfirmListener
            if (click != null) {
                click.onDialogViewClick(d as AlertDialog, d.getButton(AlertDialog.BUTTON_POSITIVE), 1)
            } else if (confirm != null) {
                confirm.onDialogViewClick(d as AlertDialog, d.getButton(AlertDialog.BUTTON_POSITIVE), 2)
            } else {
                onConfirm?.invoke()
            }
        }
        negativeText?.let {
            builder.setNegativeButton(it) { d, _ ->
                onClick?.onDialogViewClick(d as AlertDialog, d.getButton(AlertDialog.BUTTON_NEGATIVE), 2)
            }
        }
        val dialog = builder.create()
        dialog.setCanceledOnTouchOutside(dismissOnOutside)
        dialog.setOnShowListener {
            positiveButtonColor?.let { dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(it) }
            negativeButtonColor?.let { dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(it) }
            if (messageHeight > 0) {
                dialog.findViewById<android.widget.TextView>(android.R.id.message)?.minHeight =
                    (messageHeight * context.resources.displayMetrics.density).toInt()
            }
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
            if (width > 0) attributes.width = width
            if (height > 0) attributes.height = height
            window.attributes = attributes
        }
        return dialog
    }
}
