package app.holder3

import androidx.compose.ui.text.input.EditCommand

/** Receives the text edit commands of an input session one at a time. */
fun interface EventSink {
    fun accept(command: EditCommand)
}
