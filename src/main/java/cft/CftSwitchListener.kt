package cft

import app.tts4.SdkInitializer
import com.pelnetec.talnenia.tools.test.LabPageActivity
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import widget.ToggleListener

/**
 * The lab page's CFT switches: kind 0 stores whether the test CFT parameter config is used, kind 1
 * whether the CFT log is shown. The view model's value follows, as refreshCftSettings reads it.
 */
class CftSwitchListener(val activity: LabPageActivity, val kind: Int) : ToggleListener {
    override fun saveNotificationStatus(status: Boolean) {
        val store = SdkInitializer.requireSdk().config.userSettings.first as PublicationProfileStore
        when (kind) {
            0 -> {
                store.setBoolean("use.test.cft.param.config", status)
                activity.viewModel.useCftParamConfig.value = status
            }
            1 -> {
                store.setBoolean("show.cft.log", status)
                activity.viewModel.showCftLog.value = status
            }
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
