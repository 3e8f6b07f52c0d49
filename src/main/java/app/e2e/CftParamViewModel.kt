package app.e2e

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.pelnetec.talnenia.constants.AppEnvironment
import app.qrlogin.ModuleFactory
import app.tts4.SdkInitializer
import com.pelnetec.talnenia.ui.reader.readium.PublicationProfileStore
import kotlin.jvm.functions.Function0

/**
 * CFT 参数调试 ViewModel。
 */
class CftParamViewModel : ViewModel() {

    /**
     * Read on every check rather than cached, so the environment is taken afresh on each refresh.
     */
    private val environmentProvider: Function0<AppEnvironment> = ModuleFactory(24)

    private val mutableUseCftParamConfig = MutableLiveData<Boolean>()
    val useCftParamConfig: MutableLiveData<Boolean> = mutableUseCftParamConfig

    private val mutableShowCftLog = MutableLiveData<Boolean>()
    val showCftLog: MutableLiveData<Boolean> = mutableShowCftLog

    private fun isNonProdEnvironment(): Boolean {
        return environmentProvider.invoke() != AppEnvironment.PROD
    }

    fun refreshCftSettings() {
        // 生产环境下重置全部 CFT 调试设置
        if (!isNonProdEnvironment()) {
            val config = SdkInitializer.requireSdk().appModule.settings.cftParamConfig
            (config.store as PublicationProfileStore).putBoolean("use.test.cft.param.config", false)
            config.storeRandomUrl("")
            (SdkInitializer.requireSdk().appModule.settings.cftParamConfig.store as PublicationProfileStore)
                .putBoolean("show.cft.log", false)
        }
        val useTestConfig = (SdkInitializer.requireSdk().appModule.settings.cftParamConfig.store as PublicationProfileStore)
            .getBoolean("use.test.cft.param.config")
        // A flag that was never stored reads as null and is shown as false.
        mutableUseCftParamConfig.setValue(useTestConfig ?: false)
        mutableShowCftLog.setValue(SdkInitializer.requireSdk().appModule.settings.cftParamConfig.isCftLogEnabled())
    }
}
