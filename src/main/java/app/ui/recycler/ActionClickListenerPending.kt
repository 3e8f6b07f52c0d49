package app.ui.recycler

import android.view.View
import app.booknote.FavoriteAdapter
import app.dialog.DialogAction
import app.effects.LambdaWrapper
import app.holder.StateHolder
import app.tts4.ErrorReporter2
import com.pelnetec.talnenia.ui.read.BookStoreAdapter
import com.pelnetec.talnenia.ui.reader.readium.RunSafelyContinuation
import coroutines.CoroutineDelays
import kotlin.jvm.internal.b0_2
import listener.ClickHandler

/**
 * Members of ActionClickListener that nothing in the app calls; moved out unchanged: the modes 2 and
 * 3+ branches of onClick (no caller builds the listener with those modes), which need classes that
 * exist nowhere (RunSafelyContinuation kind 9, CoroutineDelays, DialogAction, StateHolder, ClickHandler)
 * and a copy of Kotlin's internals (kotlin.jvm.internal.b0_2).
 */
private class ActionClickListenerPending {
    fun onClick(view: View?) {
        if (false) {
        } else if (mode == 2) {
            CoroutineDelays.launch(
                CoroutineDelays.defaultScope(),
                ErrorReporter2.errorCollector,
                null,
                RunSafelyContinuation(
                    target as b0_2,
                    extra as FavoriteAdapter,
                    this.index,
                    null,
                    9
                ),
                2
            )
        } else {
            // Reached for every mode other than 0, 1 and 2.
            val action = (target as BookStoreAdapter).secondary as LambdaWrapper
            val hint = extra as DialogAction
            // The handler runs only when this lambda returns true. A null holder skips the call,
            // and a null view throws.
            if (action.invoke() as Boolean) {
                val handler = ((target as BookStoreAdapter).primary as StateHolder).holder as ClickHandler?
                if (handler != null) {
                    handler.handleClick(view!!, hint, index.toString())
                }
            }
        }
    }
}
