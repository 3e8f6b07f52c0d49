package app.dialog

import androidx.appcompat.app.AlertDialog
import app.quote.PickerConfig

/** Lists [config]'s rows under its title; a tap hands the row's position to its callback. */
class AuthorPickerDialog(private val config: PickerConfig) {
    private val dialog: AlertDialog = AlertDialog.Builder(config.context)
        .setTitle(config.title)
        .setItems(config.items.map { it.label }.toTypedArray()) { _, position -> config.callback?.invoke(position) }
        .create()

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
