package com.pelnetec.talnenia.ui.reader.readium

import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay
import app.tts4.SdkInitializer as SdkManager
import app.util9.AppUtil
import app.util9.CftManager
import app.util9.NetworkEvent
import app.sync3.SyncType

/**
 * caseIndex picks one task; any value other than 0-3 and 9-11, including a negative one, falls to the
 * monitor trigger. The result is Unit or the task's own value.
 */
internal suspend fun runReadiumTask(caseIndex: Int): Any? = when (caseIndex) {
    0 -> {
        delay(32L)
        Unit
    }

    1 -> {
        val syncClient = SdkManager.requireSdk().syncClient
        syncClient.runSyncRequest(SyncType.SYNC_READ_PROGRESS_DATA, null) {
            syncClient.syncReadProgressData()
        }
        Unit
    }

    2 -> {
        val syncClient = SdkManager.requireSdk().syncClient
        syncClient.runSyncRequest(SyncType.SYNC_USER_DATA, null) {
            syncClient.syncUserData()
        }
    }

    3 -> {
        val sdk = SdkManager.requireSdk()
        sdk.syncClient.syncShelfList()
        Unit
    }

    9 -> {
        val sdk = SdkManager.requireSdk()
        // The API error-code probe: one request to the API host, whose errno handling (401 marks
        // the token invalid, 1312 is handed back) updates the session state.
        sdk.api.checkAPIHostEnable(sdk.config.apiHost)
        Unit
    }

    10 -> {
        val syncClient = SdkManager.requireSdk().syncClient
        val language = AppUtil.getCurrentLanguage()
        syncClient.runSyncRequest(SyncType.SYNC_APP_DATA, language) {
            syncClient.syncAppData(language)
        }
    }

    11 -> {
        CftManager.requestDirectConnectCheck()
    }

    else -> {
        // join suspends until the scheduled monitor job finishes, so this task completes only
        // after it.
        CftManager.networkAndConfigTrigger.request(NetworkEvent.MONITOR).join()
        Unit
    }
}

/**
 * Task [caseIndex] of [runReadiumTask] as a suspend lambda. [arity] and the completion are the
 * lambda's frame (its parameter count and the continuation it was created for); a new run starts
 * on each call.
 */
class ReadiumTaskLambda(
    val arity: Int,
    val caseIndex: Int,
    completion: Continuation<Any?>?,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? = runReadiumTask(caseIndex)
}
