/*
 * Lets the user request deletion of their account and shows the state of that request.
 * deleteStatus moves between LOADING, AVAILABLE, APPLIED and FAILED. onCreate seeds it from a
 * stored per-user value, every onResume runs requestDeletion, and submitDeletion makes the server
 * call after the user confirms a dialog. Every change goes through updateViews, which enables the
 * button and shows or hides the status text according to deleteStatus and the submitting flag.
 */
package com.pelnetec.talnenia.ui.user

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tts4.BaseActivity
import app.tts4.SdkInitializer
import app.dispatchers.AppDispatchers
import com.pelnetec.talnenia.R
import app.booknote.CouponState
import app.dialog.DeleteOrRetryDialog
import app.core2.QueryDriver
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.dialog.LoadingDialog
import query.RepositoryQuery

class DeleteAccountActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * True while submitDeletion's call is running; it keeps the button disabled and blocks a
     * second confirmation.
     */
    private var submitting = false
    private var pendingJob: Job? = null
    private var deleteStatus = CouponState.LOADING
    private lateinit var requestClient: LoadingDialog
    private lateinit var executeButton: Button
    private lateinit var statusTextView: TextView

    // -----------------------------------------------------------------------
    // 内部实现
    // -----------------------------------------------------------------------
    private fun getStatusTextView(): TextView {
        return statusTextView
    }

    /**
     * Cancels any earlier pending job and drops to LOADING unless the state is already APPLIED,
     * then moves to AVAILABLE on the main dispatcher. APPLIED is kept throughout, so a completed
     * request never re-enables the button.
     */
    private fun requestDeletion() {
        pendingJob?.cancel(null)
        deleteStatus =
            if (deleteStatus != CouponState.APPLIED) CouponState.LOADING else CouponState.APPLIED
        updateViews()
        pendingJob = lifecycleScope.launch(AppDispatchers.main) {
            if (deleteStatus != CouponState.APPLIED) {
                deleteStatus = CouponState.AVAILABLE
            }
            updateViews()
        }
    }

    /** Sends the deletion request; on success the status 1 (applied) is stored for the user. */
    private fun submitDeletion() {
        // Setting submitting before updateViews disables the button while the loading dialog is
        // up.
        submitting = true
        requestClient.show()
        updateViews()
        lifecycleScope.launch(AppDispatchers.main) {
            val sdk = SdkInitializer.requireSdk()
            // Any exception from the delete call or from the settings write yields FAILED, and
            // only a completed write yields APPLIED; the stored 1 is also the value onCreate maps
            // to APPLIED.
            deleteStatus = try {
                sdk.api.deleteUserAccount()
                val user = sdk.userRepository.currentUser()
                (sdk.userRepository.sdk.userSettings.first as PublicationProfileStore)
                    .setInt(1, RepositoryQuery.deleteStatusKey(user.userId))
                CouponState.APPLIED
            } catch (e: Exception) {
                CouponState.FAILED
            }
            // These steps run for both outcomes, so the dialog is dismissed and the button state
            // is recomputed even after a failure.
            submitting = false
            requestClient.dismiss()
            updateViews()
        }
    }

    /**
     * 更新 UI
     */
    private fun updateViews() {
        // Example: AVAILABLE with submitting false enables the button. FAILED shows the retry text
        // as visible and clickable, with the button off. LOADING and AVAILABLE leave the text
        // unchanged but hide it.
        executeButton.isEnabled = deleteStatus == CouponState.AVAILABLE && !submitting
        when (deleteStatus) {
            CouponState.AVAILABLE -> {
            }
            CouponState.LOADING -> {
            }
            CouponState.APPLIED ->
                getStatusTextView().setText(R.string.delete_account_applied_tip)
            CouponState.FAILED ->
                getStatusTextView().setText(R.string.loading_failure_try_again)
        }
        getStatusTextView().visibility =
            if (deleteStatus == CouponState.APPLIED || deleteStatus == CouponState.FAILED)
                View.VISIBLE
            else
                View.GONE
        getStatusTextView().isClickable =
            deleteStatus == CouponState.FAILED
    }

    // -----------------------------------------------------------------------
    // override
    // -----------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_delete_account_layout)
        executeButton = findViewById(R.id.delete_account_execute_Button) as Button
        statusTextView = findViewById(R.id.delete_account_status_TextView) as TextView
        executeButton.setOnClickListener(this)
        getStatusTextView().setOnClickListener(this)
        requestClient = LoadingDialog(com.bumptech.glide.e_2.loadingDialogOptions(this))

        val repository = SdkInitializer.requireSdk().userRepository
        val user = repository.currentUser()
        // An empty userId skips the stored lookup, so the status stays null and the screen starts
        // in LOADING.
        val status = if (user.userId.length != 0) {
            user.runGuarded(RepositoryQuery(17, repository, user))
        } else {
            null
        }
        deleteStatus = if (status == 1) {
            CouponState.APPLIED
        } else {
            CouponState.LOADING
        }
        updateViews()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, so any state other than APPLIED passes through
        // LOADING to AVAILABLE each time.
        requestDeletion()
    }

    override fun onClick(view: View) {
        when (view) {
            executeButton -> {
                // Repeats the enabled-state check, so a click that arrives while submitting or
                // outside AVAILABLE does nothing.
                if (deleteStatus == CouponState.AVAILABLE && !submitting) {
                    val dialog = DeleteOrRetryDialog(this, 0)
                    dialog.show()
                    dialog.listener = QueryDriver { shown, _, _ -> shown.dismiss(); submitDeletion() }
                }
            }
            statusTextView -> {
                // The status text works as a retry only in FAILED, which matches the clickable
                // flag set in updateViews.
                if (deleteStatus == CouponState.FAILED) requestDeletion()
            }
        }
    }
}
