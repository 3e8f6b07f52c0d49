package com.pelnetec.talnenia.ui.reader.readium

import kotlin.coroutines.Continuation
import kotlinx.coroutines.delay
import kotlin.coroutines.cancellation.CancellationException
import v9.Logger2 as AppLogger
import repository.fetchCloudSettings
import repository.fetchDevices
import repository.fetchPackages
import repository.loadUserSubscription
import app.tts4.SdkInitializer as SdkManager
import app.util9.AppUtil
import app.util9.CftManager
import app.util9.NetworkEvent
import storage.queryOrFetch
import storage.runInDatabase
import app.sync3.SyncType

/**
 * caseIndex picks one task; any value outside 0..11, including a negative one, falls to the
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

    4 -> {
        val sdk = SdkManager.requireSdk()
        val store = sdk.holder.store
        val db = store.b
        queryOrFetch(db, { fetchCloudSettings(store) }, { db.saveCloudSettings(it) })
    }

    5 -> {
        val sdk = SdkManager.requireSdk()
        val dataRepository = sdk.dataRepository
        dataRepository.database.ensureOpen()
        val store = dataRepository.localStore
        val db = store.b
        queryOrFetch(db, { fetchPackages(store) }, { db.savePackages(it) })
    }

    6 -> {
        val userRepository = SdkManager.requireSdk().userRepository
        val userKey = SdkManager.requireSdk().holder.userKey
        userRepository.database.ensureOpen()
        val store = userRepository.localStore
        runInDatabase(store.b) { loadUserSubscription(store, userKey) }
    }

    7 -> {
        val userRepository = SdkManager.requireSdk().userRepository
        userRepository.database.ensureOpen()
        val store = userRepository.localStore
        val db = store.b
        // A null from queryOrFetch becomes an empty list, so this case never returns null.
        queryOrFetch(db, { fetchDevices(store) }, { db.saveDevices(it) }) ?: emptyList()
    }

    8 -> {
        // If the lookup fails, user is null, so every identifier is null and the result falls back
        // to an empty string.
        val user = try {
            SdkManager.requireSdk().userRepository.currentUser(false)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.log("RedeemBookViewModel: user info unavailable ${e::class.simpleName}")
            null
        }
        // First identifier that is present and not blank
        listOf(user?.username, user?.phoneNumber, user?.uuid)
            .firstOrNull { !it.isNullOrBlank() } ?: ""
    }

    9 -> {
        val sdk = SdkManager.requireSdk()
        sdk.holder.store.n()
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
        val tm = CftManager.networkAndConfigTrigger
        // join suspends until the scheduled monitor job finishes, so this task completes only
        // after it.
        tm.request(NetworkEvent.MONITOR).join()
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
