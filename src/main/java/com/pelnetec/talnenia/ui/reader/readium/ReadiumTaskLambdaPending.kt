package com.pelnetec.talnenia.ui.reader.readium

import kotlin.coroutines.cancellation.CancellationException
import v9.Logger2 as AppLogger
import repository.fetchCloudSettings
import repository.fetchDevices
import repository.fetchPackages
import repository.loadUserSubscription
import app.tts4.SdkInitializer as SdkManager
import storage.queryOrFetch
import storage.runInDatabase

/**
 * Cases of runReadiumTask that nothing in the app builds (ReadiumTaskLambda is built only with
 * cases 2, 3 and 9); moved out unchanged: they need repository.* and storage.* helpers and
 * repository members (holder, dataRepository, localStore) that exist nowhere.
 */
private suspend fun runReadiumTaskPending(caseIndex: Int): Any? = when (caseIndex) {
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

    else -> throw IllegalArgumentException("runReadiumTask: unsupported case $caseIndex")
}
