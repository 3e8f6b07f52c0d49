/*
 * Holds the two CFT debug switches as LiveData for a settings screen, filled from the SDK's user
 * settings. Call refreshCftSettings to load them. In the PROD environment it first writes every
 * debug setting back to off and clears the random URL, and then reads the settings again.
 */
package app.e2e

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnetec.talnenia.constants.AppEnvironment
import app.qrlogin.ModuleFactory
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore

/**
 * CFT 参数调试 ViewModel。
 */
class CftParamViewModel : ViewModel() {

    /**
     * This function is run on every isNonProdEnvironment call, so the environment is looked up
     * each time and never kept.
     */
    private val environmentProvider: Function0<AppEnvironment> = { ModuleFactory(24).invoke() as AppEnvironment }

    private val mutableUseCftParamConfig = MutableLiveData<Boolean>()
    /**
     * This is the same object as the private field, typed mutable, so code outside the class can
     * also set it.
     */
    val useCftParamConfig: MutableLiveData<Boolean> = mutableUseCftParamConfig

    private val mutableShowCftLog = MutableLiveData<Boolean>()
    val showCftLog: MutableLiveData<Boolean> = mutableShowCftLog

    fun isNonProdEnvironment(): Boolean {
        return environmentProvider.invoke() != AppEnvironment.PROD
    }

    /**
     * Uses setValue, so it must be called on the main thread.
     */
    fun refreshCftSettings() {
        // 生产环境下重置全部 CFT 调试设置
        if (!isNonProdEnvironment()) {
            // These writes come before the reads below, so in PROD the use flag always reads back
            // false.
            val config = SdkInitializer.requireSdk().config.userSettings
            (config.first as PublicationProfileStore).setBoolean("use.test.cft.param.config", false)
            config.setRandomUrl("")
            (SdkInitializer.requireSdk().config.userSettings.first as PublicationProfileStore)
                .setBoolean("show.cft.log", false)
        }
        val useTestConfig = (SdkInitializer.requireSdk().config.userSettings.first as PublicationProfileStore)
            .getBooleanOrNull("use.test.cft.param.config")
        mutableUseCftParamConfig.setValue(useTestConfig ?: false)
        mutableShowCftLog.setValue(SdkInitializer.requireSdk().config.userSettings.isCftLogEnabled())
    }
}
