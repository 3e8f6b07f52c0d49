/*
 * Holds SDK-backed suspend actions on a single string, all reached through the shared SDK from
 * SdkInitializer.requireSdk.
 */
package com.pelnetec.talnenia.drm

import com.pelnetec.talnenia.ui.reader.readium.ResourceProbeTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import repository.RepositoryTask
import app.tts4.SdkInitializer
import entity.store.serializers.LicenseType
import app.util9.CftManager

/** 按 [index] 选择的挂起任务，均以 [value] 为参数执行。 */
internal class DrmLoadSuspendTask(private val value: String, private val index: Int) : suspend () -> Any? {
    override suspend fun invoke(): Any? = when (index) {
        // Yields true when a license loads for the value, and false when the load returns null.
        0 -> SdkInitializer.requireSdk().userRepository.loadLicense(value) != null

        1 -> {
            // Runs the probe on the IO dispatcher and drops its result, so the caller gets Unit.
            withContext(Dispatchers.IO, ResourceProbeTask(value, 1))
            Unit
        }

        2 -> SdkInitializer.requireSdk().trialRepository.trialToken(value, LicenseType.TRIAL)

        3 -> {
            val repository = SdkInitializer.requireSdk().userRepository
            // Indexes 3 and 4 differ only in the RepositoryTask index, 1 here and 0 below.
            com.bumptech.glide.e_2.j0(repository.preferences.dispatcher, RepositoryTask(repository, value, 1))
        }

        4 -> {
            val repository = SdkInitializer.requireSdk().userRepository
            com.bumptech.glide.e_2.j0(repository.preferences.dispatcher, RepositoryTask(repository, value, 0))
        }

        else -> {
            // Any index other than 0 to 4 lands here, logging before and after the reload and
            // returning its result.
            CftManager.log("$value。不能（或因为上次不能）直连。重新加载 CFT 参数", false)
            val reloadCftConfig = SdkInitializer.requireSdk().appServiceHolder.reloadCftConfig()
            CftManager.log("$value。不能（或因为上次不能）直连。重新加载 CFT 参数的结果是：${reloadCftConfig}", false)
            reloadCftConfig
        }
    }
}
