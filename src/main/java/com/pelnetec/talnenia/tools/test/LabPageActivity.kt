/*
 * Shows a lab page with two CFT switches and a diagnostics switch, each set from current state
 * before its listener is attached. onCreate may end early through redirectIfRestricted, then asks
 * the view model to refresh its CFT settings. It copies the view model's useCftParamConfig and
 * showCftLog values into the two switches and enables them only when the view model reports a
 * non-production environment. bindDiagnosticsSwitch reads the air-gapped status and a stored flag
 * from DiagnosticsController; when air-gapped, the switch is forced on, locked and dimmed.
 */
package com.pelnetec.talnenia.tools.test

import actions.DiagnosticsToggleAction
import android.os.Bundle
import android.widget.TextView
import androidx.activity.viewModels
import app.tts4.BaseActivity
import app.e2e.CftParamViewModel
import cft.CftSwitchListener
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.widgets.SlideSwitch
import app.diagnostics2.DiagnosticsController
import listeners.DiagnosticsSwitchListener
import v9.Logger2

/**
 * 实验功能页面 Activity
 *
 * 提供 CFT 参数配置和诊断日志开关功能
 */
class LabPageActivity : BaseActivity() {

    val viewModel: CftParamViewModel by viewModels()

    companion object {
        private const val TAG = "LabPageActivity"
    }

    lateinit var useTestCftConfigSwitch: SlideSwitch
    lateinit var showCftLogSwitch: SlideSwitch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When redirectIfRestricted returns true, onCreate returns before setContentView, so the
        // lateinit switch fields stay unassigned and must not be read.
        if (redirectIfRestricted()) return

        setContentView(R.layout.activity_lab_page)
        // A failed refresh is only logged; the switches then take whatever values the view model
        // already holds.
        try {
            viewModel.refreshCftSettings()
        } catch (e: Exception) {
            Logger2.error(TAG, "Failed to sync data : $e")
        }
        useTestCftConfigSwitch = findViewById(R.id.lab_page_use_test_cft_config_Switch)
        showCftLogSwitch = findViewById(R.id.lab_page_show_cft_log_Switch)

        // A null value shows as off.
        useTestCftConfigSwitch.state = viewModel.useCftParamConfig.value ?: false
        showCftLogSwitch.state = viewModel.showCftLog.value ?: false

        useTestCftConfigSwitch.isEnabled = viewModel.isNonProdEnvironment()
        showCftLogSwitch.isEnabled = viewModel.isNonProdEnvironment()

        // Both switches use the same listener class, and the second argument (0 or 1) is what
        // tells them apart.
        useTestCftConfigSwitch.setSlideListener(CftSwitchListener(this, 0))
        showCftLogSwitch.setSlideListener(CftSwitchListener(this, 1))
        bindDiagnosticsSwitch()
    }

    private fun bindDiagnosticsSwitch() {
        val label = findViewById<TextView>(R.id.lab_page_show_diagnostics_TextView)
        val diagnosticsSwitch = findViewById<SlideSwitch>(R.id.lab_page_show_diagnostics_Switch)

        val isAirGapped = DiagnosticsController.isAirGapped()
        val originalFlag = DiagnosticsController.getDiagnosticsFlagFromBook(this)

        val uiToggle = DiagnosticsToggleAction(7, this)

        // Prevent listener from firing during init
        diagnosticsSwitch.setSlideListener(null)

        // Air-gapped forces the switch on even when the stored flag is false: flag false and
        // air-gapped true shows on, otherwise the switch mirrors the stored flag.
        diagnosticsSwitch.state = originalFlag || isAirGapped
        diagnosticsSwitch.isSlideable = !isAirGapped
        diagnosticsSwitch.isEnabled = !isAirGapped

        // Label and switch are dimmed together to half opacity, so the locked state is visible.
        val dimAlpha = if (isAirGapped) 0.5f else 1.0f
        label.alpha = dimAlpha
        diagnosticsSwitch.alpha = dimAlpha

        // The listener is attached only when not air-gapped, so an air-gapped switch keeps the
        // null listener set above and no slide reaches uiToggle.
        if (!isAirGapped) {
            diagnosticsSwitch.setSlideListener(DiagnosticsSwitchListener(18, uiToggle))
        }
    }

}
