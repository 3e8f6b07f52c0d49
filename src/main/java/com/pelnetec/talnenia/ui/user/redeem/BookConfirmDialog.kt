/*
 * A dialog that cannot be cancelled and lists the books a redemption added and those it removed,
 * with a retry button and a confirm button. newBooksDialog sets the lists and the two callbacks as
 * plain fields, not as fragment arguments, so they exist only on the instance the caller built.
 * The Compose content reads the lists from those fields. Each button dismisses the dialog before
 * it runs its callback. showDialog adds the dialog under TAG, but only while the fragment manager
 * can still commit.
 */
package com.pelnetec.talnenia.ui.user.redeem

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.pelnetec.talnenia.R

/**
 * Confirms a redemption: the books the code added to the shelf and those it took off. Confirm
 * hands the dialog to [onClickConfirm]; retry closes it and calls [onClickRetry] so another code
 * can be entered.
 */
class BookConfirmDialog : DialogFragment() {
    /**
     * Titles of the added books, one Text each; empty unless newBooksDialog sets them.
     */
    private var books: List<String> = emptyList()
    private var removedBooks: List<String> = emptyList()
    /**
     * Receives the dialog itself, so the caller can still reach it after the dismissal that comes
     * first.
     */
    private var onClickConfirm: ((BookConfirmDialog) -> Unit)? = null
    private var onClickRetry: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A dialog restored by the fragment manager has lost its callbacks, so it closes.
        if (onClickConfirm == null) {
            // The state-loss variant does not throw when the fragment manager's state has already
            // been saved.
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ComposeView(requireContext()).apply {
            // Disposal of the composition follows the lifecycle of the fragment's view rather than
            // the window detaching.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
            setContent {
                // Both buttons dismiss first and then call back; confirm passes this dialog, retry
                // passes nothing, and a null callback is skipped.
                BookConfirmContent(
                    books = books,
                    removedBooks = removedBooks,
                    onConfirm = {
                        dismissAllowingStateLoss()
                        onClickConfirm?.invoke(this@BookConfirmDialog)
                    },
                    onRetry = {
                        dismissAllowingStateLoss()
                        onClickRetry?.invoke()
                    },
                )
            }
        }

    fun showDialog(manager: FragmentManager) {
        // Nothing is shown while the fragment manager's state is saved.
        if (!manager.isStateSaved) {
            // show commits a fragment transaction, which throws once the state has been saved; TAG
            // names the fragment in the manager.
            show(manager, TAG)
        }
    }

    companion object {
        private const val TAG = "BookConfirmDialog"

        @JvmStatic
        fun newBooksDialog(
            books: List<String>,
            removedBooks: List<String>,
            onClickConfirm: (BookConfirmDialog) -> Unit,
            onClickRetry: () -> Unit,
        ): BookConfirmDialog =
            BookConfirmDialog().apply {
                this.books = books
                this.removedBooks = removedBooks
                this.onClickConfirm = onClickConfirm
                this.onClickRetry = onClickRetry
                // With isCancelable false, back presses and taps outside do not close the dialog.
                isCancelable = false
            }
    }
}

/**
 * Holds no state: everything shown comes from the parameters, so the dialog's fields decide the
 * content.
 */
@Composable
private fun BookConfirmContent(
    books: List<String>,
    removedBooks: List<String>,
    onConfirm: () -> Unit,
    onRetry: () -> Unit,
) {
    Surface(shape = MaterialTheme.shapes.medium) {
        // 20 dp of padding around the content and 8 dp between each pair of lines.
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(text = stringResource(R.string.redeem_confirm_title), style = MaterialTheme.typography.titleMedium)
            books.forEach { Text(text = it, style = MaterialTheme.typography.bodyMedium) }
            // Books the code took off the shelf are shown struck through under the new ones.
            removedBooks.forEach {
                Text(
                    text = it,
                    style = MaterialTheme.typography.bodyMedium,
                    textDecoration = TextDecoration.LineThrough,
                )
            }
            // Arrangement.End puts both buttons at the right edge, with retry first and confirm
            // last.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onRetry) { Text(stringResource(R.string.retry)) }
                TextButton(onClick = onConfirm) { Text(stringResource(R.string.redeem_confirm_action)) }
            }
        }
    }
}
