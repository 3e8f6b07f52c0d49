/*
 * A suspend function object that runs one of four bodies chosen by caseIndex, with receiver cast
 * to the type that case needs. Case 0 checks for the latest version and hands the result to
 * ApkUpdater. Case 1 repeats the log and probe call of ProbeLauncher. Case 2 loads exchange rates
 * into HomeMainActivity and falls back to fixed rates when the load fails or is empty. Case 9
 * drains a ReaderFlowOperator. Every case returns Unit, and any other index throws
 * IllegalArgumentException.
 */
package app.update

import app.image.SdkConfig
import com.pelnetec.talnenia.constants.APPDistributionChannel as AppDistributionChannel
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer as SdkManager
import app.exchange.ExchangeRatesEntity
import app.log.Logger
import app.network2.apiRequest
import app.network2.RemoteFetcher
import app.request.RequestRunner
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import com.pelnetec.talnenia.ui.reader.readium.ReaderFlowOperator
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

/**
 * The receiver must match caseIndex. A mismatched receiver fails its cast with ClassCastException.
 */
class SuspendTaskLambda(
        val receiver: Any?,
        val caseIndex: Int
) : suspend (CoroutineScope) -> Any? {

        override suspend fun invoke(scope: CoroutineScope): Any? {
                return when (caseIndex) {
                    0 -> {
                        try {
                            // A failed version check is shown and reported here and not rethrown,
                            // so the caller gets Unit unless the scope is cancelled.
                            val upgrade = SdkManager.requireSdk().upgradeApi.checkLatestVersion(
                                AppDistributionChannel.ANDROID
                            )
                            // A null result shows nothing.
                            upgrade?.let { (receiver as ApkUpdater).showUpgradeIfNeeded(it, true) }
                        } catch (cce: CancellationException) {
                            // Cancellation is rethrown so that a cancelled scope is not reported
                            // as a failed check.
                            throw cce
                        } catch (exception: Exception) {
                            ToastUtils.showLongToast(R.string.check_new_version_failed)
                            ErrorReporter.reportError(exception)
                        }
                        Unit
                    }

                    1 -> {
                        // Unlike launchProbe, this runs on whatever dispatcher the caller
                        // provides.
                        Logger.log("ApiErrorCodeProbe", "[ApiErrorCodeProbe] probe trigger=" + (receiver as ProbeTrigger).logName)
                        ProbeLauncher.defaultProbe.invoke()
                        Unit
                    }

                    2 -> {
                        val activity = receiver as HomeMainActivity
                        try {
                            val holder = SdkManager.requireSdk().core.sessionStatus
                            // If the held value is not an SdkConfig, the cast throws, and the
                            // catch below applies the fallback rates.
                            val config = holder.b as SdkConfig
                            val rates = RequestRunner.execute(
                                config,
                                { holder.apiRequest(4) },
                                RemoteFetcher(config)::fetchTickets
                            ) as ExchangeRatesEntity?
                            if (rates != null && (rates.usdCny != null || rates.usdHkd != null || rates.usdTwd != null)) {
                                // One non-null rate is enough to take this branch, and any null
                                // fields pass through unchanged. For example, usdCny 7.2 with the
                                // others null passes 7.2, null, null.
                                HomeMainActivity.updateExchangeRates(activity, rates.usdCny, rates.usdHkd, rates.usdTwd)
                            } else {
                                // These are the same fixed rates used on failure, in the order
                                // CNY, HKD, TWD.
                                HomeMainActivity.updateExchangeRates(activity, 7.13f, 7.78f, 30.58f)
                            }
                        } catch (cce: CancellationException) {
                            throw cce
                        } catch (ce: Exception) {
                            // Failures here are only printed and never reported, unlike case 0.
                            ce.printStackTrace()
                            HomeMainActivity.updateExchangeRates(activity, 7.13f, 7.78f, 30.58f)
                        }
                        Unit
                    }

                    // collect() with no arguments discards each value. The call suspends until the
                    // flow completes or the scope is cancelled.
                    9 -> {
                        (receiver as ReaderFlowOperator).collect()
                        Unit
                    }

                    else -> throw IllegalArgumentException("SuspendTaskLambda: unknown case $caseIndex")
                }
        }
}
