/*
 * Runs an Alipay payment with PayTask.payV2 and returns the SDK's result map. Before that, it sets
 * b_2.a to a_2.SANDBOX when TtsConfig.ENVIRONMENT is TEST, and to a_2.ONLINE otherwise.
 */
package app.alipay

import androidx.appcompat.app.AppCompatActivity
import com.pelnetec.talnenia.constants.AppEnvironment
import app.tts4.TtsConfig
import com.alipay.sdk.app.PayTask
import f8.a_2
import f8.b_2

class AlipaySdkExecutor : ((AppCompatActivity, String) -> Map<String, String>) {

    override fun invoke(activity: AppCompatActivity, orderInfo: String): Map<String, String> {
        b_2.a = if (TtsConfig.ENVIRONMENT == AppEnvironment.TEST) {
            a_2.SANDBOX
        } else {
            a_2.ONLINE
        }
        return PayTask(activity).payV2(orderInfo, true)
    }
}
