/*
 * Runs a code redemption screen: the entered code lives in uiState, and RedeemBookPage reads it
 * and sends it to RedeemBookViewModel.redeemBook. The activity collects the model's eventFlow for
 * as long as lifecycleScope lives and shows toasts, a single loading dialog and, after a success,
 * a book confirmation dialog. Events it does not handle itself go to a RedeemCollector. The
 * loading dialog is held in a field so that repeated show events reuse one instance, and onDestroy
 * dismisses it.
 */
package com.pelnetec.talnenia.ui.user.redeem

import android.os.Bundle
import android.os.Looper
import androidx.activity.viewModels
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import kotlinx.coroutines.launch
import redeem.ComposeDialog
import redeem.ConfirmStatus
import redeem.RedeemBookUiState
import redeem.RedeemBookViewModel
import redeem.RedeemCollector
import app.util9.SystemBarInsets
import ui.toast.ToastUtils.showToast

class RedeemBookActivity : BaseActivity() {

    /**
     * NewInstanceFactory builds the model through its no-argument constructor, and viewModels
     * keeps it across configuration changes.
     */
    private val viewModel: RedeemBookViewModel by viewModels {
        ViewModelProvider.NewInstanceFactory()
    }

    private var loadingDialog: ComposeDialog? = null

    /**
     * The activity only ever changes code; the other fields keep these starting values (IDLE,
     * empty texts, zero count).
     */
    private val uiState = mutableStateOf(
        RedeemBookUiState(
            code = "",
            typeState = ConfirmStatus.IDLE,
            type = null,
            missingBooksText = "",
            borrowedMissingCount = 0L,
            borrowedMissingBooksText = "",
            borrowedPositions = "",
        ),
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (redirectIfRestricted()) return

        setContentView(
            ComposeView(this).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    RedeemBookPage()
                }
            },
        )

        SystemBarInsets.applyStatusBarPadding(findViewById(android.R.id.content))

        // Collection is tied to lifecycleScope and errors go to errorCollector; any event not
        // matched here is passed unchanged to RedeemCollector with kind 1.
        lifecycleScope.launch(ErrorReporter2.errorCollector) {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is ToastMessageEvent -> showToast(event.message)
                    is RedemptionSuccess -> {

                        clearFocus()
                        // Shown 400 ms later on the main looper; the isFinishing check skips the
                        // dialog if the activity began finishing in the meantime, and failed
                        // results never get it.
                        android.os.Handler(Looper.getMainLooper()).postDelayed(
                            {
                                if (!isFinishing && event.result.isSuccess) {
                                    // Confirm returns RESULT_OK and hands the success on to
                                    // RedeemCollector, which leaves for the shelf. Retry only
                                    // empties the entered code.
                                    BookConfirmDialog
                                        .newBooksDialog(
                                            books = event.result.books,
                                            removedBooks = event.result.removedBooks,
                                            onClickConfirm = { _ ->
                                                setResult(RESULT_OK)
                                                lifecycleScope.launch(ErrorReporter2.errorCollector) {
                                                    RedeemCollector(this@RedeemBookActivity, 1).emit(RedeemSuccess(null))
                                                }
                                            },
                                            onClickRetry = {
                                                uiState.value = uiState.value.copy(code = "")
                                            },
                                        ).showDialog(supportFragmentManager)
                                }
                            },
                            400L,
                        )
                    }

                    is LoadingStateEvent -> {
                        // The dialog is built only once, and showing is skipped while it is
                        // visible or after the state is saved, since a fragment commit at that
                        // point throws.
                        if (event.show) {
                            if (loadingDialog == null) {
                                loadingDialog =
                                    ComposeDialog.create(
                                        cancelable = false,
                                    ) {
                                        Loading()
                                    }
                            }
                            loadingDialog?.let {
                                if (!it.isShowing && !supportFragmentManager.isStateSaved) {
                                    it.show(supportFragmentManager)
                                }
                            }
                        } else {
                            // The hide event dismisses the dialog and drops it, so the next show
                            // builds a fresh one.
                            loadingDialog?.dismiss()
                            loadingDialog = null
                        }
                    }

                    else -> RedeemCollector(this@RedeemBookActivity, 1).emit(event)
                }
            }
        }
    }

    @Composable
    private fun RedeemBookPage() {
        val state =
            uiState.value

        RedeemBookScreen(
            code = state.code,
            typeState = state.typeState,
            taxonomy = state.type,
            missingBookList = state.missingBooksText,
            missingBorrowedBookCount = state.borrowedMissingCount,
            missingBorrowedBooks = state.borrowedMissingBooksText,
            borrowedPositions = state.borrowedPositions,
            onCodeChange = { newValue ->
                uiState.value = uiState.value.copy(code = newValue)
            },
            onRedeemClick = {
                clearFocus()
                viewModel.redeemBook(uiState.value.code)
            },
            onBackClick = {
                setResult(RESULT_CANCELED)
                finish()
            },
        )
    }

    override fun onDestroy() {
        // Flags the open dialog with dismissedByHost before dismissing it, then drops the
        // reference.
        loadingDialog?.let {
            it.dismissedByHost = true
            it.dismiss()
        }
        loadingDialog = null
        super.onDestroy()
    }
}
