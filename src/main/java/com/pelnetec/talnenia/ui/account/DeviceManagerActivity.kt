/*
 * Lists the devices signed in to an account, in one of two modes. In the first, it works for a
 * pending login attempt named by the login-device-flow extra and found in AttemptRegistry. In the
 * second, it works for the signed-in user. onCreate picks the mode, closing at once if the named
 * attempt is gone or nobody is signed in. It then starts loadDevices, which disables Enter and
 * launches DeviceLoader; showDevices fills the views and enables Enter again. Logout and Enter
 * launch ActionCoroutine with the user or the attempt. Back, logout in pending mode and a
 * finishing destroy all run cancelCandidate.
 */
package com.pelnetec.talnenia.ui.account

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import app.analytics.AnalyticsDecision
import app.analytics.AnalyticsOrigin
import app.tracing.CheckCause as AnalyticsPhase
import app.analytics.AnalyticsStage
import app.diagnostics2.LoggerHolder
import app.callbacks.DispatchingLambda
import app.core2.GuardedAction
import app.core2.ServerListAdapter
import app.coroutines.CoroutineDelays
import app.diagnostics2.EventSink
import android.app.AlertDialog
import download.HandoverStore
import app.entity.Token
import app.login.AttemptRegistry
import app.login.CommitAttempt
import app.scroll.DeviceLoader
import app.store.ActionCoroutine
import app.sync3.SyncStatus
import app.tts4.BaseActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.vault.SessionGuard
import app.vault.UserScope
import com.ralterix.lib.widget.view.CustomRecyclerView
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.entity.user.UserDeviceEntity
import app.util9.FormatUtils

class DeviceManagerActivity : BaseActivity(), View.OnClickListener {

    private lateinit var logoutTextView: TextView
    private lateinit var nameTextView: TextView
    private lateinit var timeTextView: TextView
    private lateinit var tipsTextView: TextView
    private lateinit var enterButton: Button
    private lateinit var dataRecyclerView: CustomRecyclerView
    private lateinit var deviceAdapter: ServerListAdapter
    /**
     * Set only in signed-in mode, and left null while a pending attempt is handled.
     */
    private var currentUser: UserScope? = null
    private var loginDeviceFlow: String? = null
    /**
     * Non-null only in pending mode. onDestroy clears it.
     */
    private var loginDeviceSession: CommitAttempt? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (redirectIfRestricted()) return

        loginDeviceFlow = intent.getStringExtra("login-device-flow")
        loginDeviceSession = loginDeviceFlow?.let { AttemptRegistry.attempts[it] }
        // A flow id that has no entry in AttemptRegistry closes the screen without a layout. For
        // example, an extra "x" with no attempts["x"] closes it.
        if (loginDeviceFlow != null && loginDeviceSession == null) {
            finish()
            return
        }
        // With no pending attempt, the screen needs a signed-in session and takes its current
        // owner.
        if (loginDeviceSession == null) {
            val sdk = SdkInitializer.requireSdk()
            val signedIn = sdk.account.session.isLoggedIn()
            if (!signedIn) {
                finish()
                return
            }
            currentUser = SdkInitializer.requireSdk().account.currentOwner()
        }

        setContentView(R.layout.activity_device_manager_layout)
        logoutTextView = findViewById(R.id.device_manager_logout_TextView)
        nameTextView = findViewById(R.id.device_manager_name_TextView)
        timeTextView = findViewById(R.id.device_manager_time_TextView)
        findViewById<TextView>(R.id.device_manager_local_device_TextView)
        tipsTextView = findViewById(R.id.device_manager_tips_TextView)
        enterButton = findViewById(R.id.device_manager_goto_app_button)
        dataRecyclerView = findViewById(R.id.device_manager_list_RecyclerView)

        // Enter stays disabled until showDevices has displayed a list.
        enterButton.isEnabled = false
        tipsTextView.setText(
            if (loginDeviceSession != null) R.string.login_device_limit else R.string.device_manager_hint
        )
        deviceAdapter = ServerListAdapter(1)
        dataRecyclerView.adapter = deviceAdapter

        // The first load starts before the listeners are attached, and Enter is still disabled at
        // that point.
        loadDevices(AnalyticsPhase.INITIAL)
        logoutTextView.setOnClickListener(this)
        enterButton.setOnClickListener(this)

        deviceAdapter.onItemClick = GuardedAction(2, this)
    }

    override fun onClick(v: View) {
        when (v) {
            logoutTextView -> {
                val pending = loginDeviceSession
                // In pending mode, logout cancels the attempt and closes the screen instead of
                // running the logout coroutine.
                if (pending != null) {
                    cancelCandidate()
                    finish()
                    return
                }
                val user = currentUser ?: return
                lifecycleScope.launch(ErrorReporter2.dispatcher) { ActionCoroutine(user, this@DeviceManagerActivity, null, 9).invoke(null) }
            }
            enterButton -> {
                val pending = loginDeviceSession
                if (pending == null) {
                    val user = currentUser
                    // In signed-in mode, Enter only closes the screen, and only when the user is
                    // still current; otherwise the tap does nothing.
                    if (user != null && user.isCurrent()) {
                        finish()
                    }
                    return
                }
                // Enter is disabled before the launch, so repeated taps do not start a second
                // ActionCoroutine while one runs.
                enterButton.isEnabled = false
                lifecycleScope.launch(ErrorReporter2.dispatcher) { ActionCoroutine(pending, this@DeviceManagerActivity, null, 10).invoke(null) }
            }
        }
    }

    /**
     * Back always cancels any pending attempt before closing, rather than only stepping back.
     */
    override fun onBackPressed() {
        cancelCandidate()
        finish()
    }

    private fun cancelCandidate() {
        // Without a flow id, or when take() gives no session, there is nothing to cancel and
        // nothing is logged.
        val sessionId = loginDeviceFlow ?: return
        val session = AttemptRegistry.take(sessionId) ?: return
        val request = session.attempt
        val guard = SessionGuard.lock
        // The lock covers only the state change and the token removal. finally releases it even
        // when the cast below throws.
        guard.lock()
        try {
            // Mark the pending login as cancelled and drop its stored token
            request.state = SyncStatus.CANCELLED
            val token = request.token as Token
            HandoverStore.entries.remove(token.accessToken)
        } finally {
            guard.unlock()
        }
        // The auth attempt is cancelled outside the lock, and only when one exists.
        session.authAttempt?.cancel()
        val origin = AnalyticsOrigin.DEVICE_MANAGER
        val stage = AnalyticsStage.CANDIDATE
        val decision = AnalyticsDecision.CANCELLED
        val sink: EventSink = LoggerHolder.instance
        // The decision event is built and logged only while the sink is enabled.
        if (sink.enabled) {
            EventSink.logWithDefaults(sink, "app.auth.candidate_decision", null, null, 0L, null, { DispatchingLambda(origin, stage, decision, 2)(it) }, 30)
        }
    }

    fun loadDevices(phase: AnalyticsPhase) {
        val request = loginDeviceSession?.attempt
        // Each load disables Enter again, including retries, until showDevices re-enables it.
        getEnterButton().isEnabled = false
        CoroutineDelays.launch(lifecycleScope, ErrorReporter2.dispatcher, null, DeviceLoader(request, phase, this, null, 3), 2)
    }

    fun getEnterButton(): Button {
        return enterButton
    }

    /** The pending login this screen handles, or null when it works on the signed-in user. */
    fun pendingRequest(): HandoverStore? = loginDeviceSession?.attempt

    /**
     * Shows a loaded device list: this device (matched by device id) at the top with its last
     * login time, the other devices in the list. Enter is enabled again once a list is shown.
     */
    fun showDevices(devices: List<UserDeviceEntity>) {
        val localId = SdkInitializer.requireSdk().config.userSettings.deviceId()
        // The first device whose deviceId equals this device's id is the local one. With no match,
        // the name falls back to Build.MODEL and the time to an empty string.
        val local = devices.firstOrNull { it.deviceId == localId }
        nameTextView.text = local?.deviceName ?: Build.MODEL
        timeTextView.text = local?.lastUpdateTime?.let { FormatUtils.formatDateTime(it) } ?: ""
        // The filter compares by identity, so only the matched entry is removed. For example, with
        // devices [A, B, C] and B local, the list shows [A, C]. With no local match, all devices
        // are listed.
        deviceAdapter.setItems(devices.filter { it !== local }.toMutableList<Any?>())
        getEnterButton().isEnabled = true
    }


    override fun onDestroy() {
        // The attempt is cancelled only when the activity is finishing, so a destroy for a
        // configuration change keeps it.
        if (isFinishing) cancelCandidate()
        loginDeviceSession = null
        super.onDestroy()
    }

    companion object {
        private const val initialState = 0

        @JvmStatic
        fun showRetryDialog(context: DeviceManagerActivity, retry: () -> Unit) {
            // The dialog is shown only while the activity is neither finishing nor destroyed.
            // Otherwise the call does nothing.
            if (!context.isFinishing && !context.isDestroyed) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(context.getText(R.string.login_device_check_failed))
                // The positive button runs the caller's retry action. The dialog closes on its own
                // after either button.
                builder.setPositiveButton(R.string.retry) { _, _ -> retry() }
                // Cancel leaves the screen; onDestroy then cancels the pending attempt.
                builder.setNegativeButton(R.string.label_cancel) { _, _ -> context.finish() }
                builder.create().show()
            }
        }
    }
}
