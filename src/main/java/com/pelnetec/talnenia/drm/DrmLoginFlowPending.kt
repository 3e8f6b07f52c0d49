package com.pelnetec.talnenia.drm

import app.countrycode.SetPasswordBinding
import android.content.Context
import android.content.Intent
import android.view.View
import app.error.ApiException
import app.error.ErrorCode
import codec.ByteUtils
import com.google.android.gms.internal.measurement.e4_2
import com.pelnetec.talnenia.R
import core.ApiClient
import data.UserCache
import data.VoiceRepository
import app.util9.AppUtil
import drm.BookPackage
import drm.DrmLicenseManager
import mapping.VoiceMapper
import app.entity.Token
import network.ApiCalls
import remote.ApiErrorTask
import remote.SessionErrorTask
import remote.SessionTask
import remote.VerifyCodeTask
import requests.SendCodeTask
import scope.UserLocks
import app.vault.UserScope
import app.tts4.ErrorReporter2 as ErrorReporter
import app.tts4.SdkInitializer
import app.login.SsoLoginLauncher
import storage.VoiceQuery
import tasks.VoiceLoadTask
import ui.toast.ToastUtils
import tw.d0_2
import app.tts3.ServerVoiceCatalog
import java.util.concurrent.CancellationException

/** Members of DrmLoginFlow that nothing in the app calls; moved out unchanged: they need classes that exist nowhere (BookPackage, VoiceRepository, VoiceQuery, VoiceMapper, VoiceLoadTask, SetPasswordBinding, ApiCalls, SendCodeTask, VerifyCodeTask, UserCache, UserLocks, SessionTask ...). */
private class DrmLoginFlowPending {
    suspend fun lookupBook(
        manager: DrmLicenseManager,
        key: String,
        catalog: BookPackage,
        validator: () -> Boolean,
        reloadOnly: Boolean,
    ): Any? = manager.lookupService.lookupBook(key, catalog.descriptor, validator, reloadOnly)

    suspend fun loadVoicesWithTimeout(
        catalog: ServerVoiceCatalog,
        key: String,
        language: String,
        voiceId: String,
        fallback: Boolean,
    ): Any? {
        // The cache is filled once per catalog. If no rows are found or resolve returns null,
        // loaded stays false and the next call tries again.
        if (!catalog.loaded) {
            val repository = catalog.repository
            val forceRefresh = catalog.forceRefresh
            val voiceDao = (repository.value as VoiceRepository).voiceDao
            val rows = voiceDao.findRows(VoiceQuery.of(key))
            val entities = if (rows != null) voiceDao.resolve(rows, forceRefresh) else null
            if (entities != null) {
                catalog.cachedVoices = entities.map { VoiceMapper.toVoice(it, language) }
                catalog.loaded = true
            }
        }
        // This task runs whether or not the cache was filled.
        return d0_2.P(8_000L, VoiceLoadTask(voiceId, catalog, key, fallback, null))
    }

    suspend fun showVerificationError(
        holder: SetPasswordBinding,
        forgotMode: Boolean,
        callback: () -> Unit,
    ) {
        val context = holder.context
        val dialog = holder.loadingDialog
        try {
            // Guarded so a dialog that is already visible is not shown twice.
            if (!dialog.isShowing) dialog.show()
            val args = holder.collect()
            val result: String
            // forgotMode sends a code with SendCodeTask; otherwise VerifyCodeTask checks it,
            // passing the extra key.
            if (forgotMode) {
                val accountApi = SdkInitializer.sdk().sessionManager.accountApi
                val client = accountApi.client
                result = ApiCalls.request(
                    client,
                    SendCodeTask(null, accountApi, args.first, args.second, args.third),
                    ApiErrorTask(client, null, 2),
                ) as String
            } else {
                val key = ByteUtils.decode("7935c3abdcd440f47dcdcaa0e39cc51a")
                val accountApi = SdkInitializer.sdk().sessionManager.accountApi
                val client = accountApi.client
                result = ApiCalls.request(
                    client,
                    VerifyCodeTask(null, accountApi, args.first, args.second, args.third, key),
                    ApiErrorTask(client, null, 1),
                ) as String
            }
            holder.value = result
            dialog.dismiss()
            callback()
        } catch (error: Throwable) {
            dialog.dismiss()
            if (error is CancellationException) throw error
            when (error) {
                is ApiException -> when (error.code) {
                    // Both codes mean the account does not exist and show the same dialog.
                    ErrorCode.UserNotExists.code, ErrorCode.UserNotExists2.code -> {
                        AppUtil.showConfirmDialog(
                            context,
                            context.getString(R.string.warm_prompt_title),
                            context.getString(R.string.this_account_not_exist),
                        ) {}
                    }
                    ErrorCode.InvalidVerificationCode.code -> {
                        holder.codeErrorTextView.visibility = View.VISIBLE
                        holder.errorMark!!.isSelected = true
                        holder.codeErrorTextView.text = context.getString(R.string.invalid_verification_code)
                    }
                    else -> ToastUtils.showShortText(error.errorMessage)
                }
                else -> ErrorReporter.report(error)
            }
        }
    }

    suspend fun refreshSession(
        userCache: UserCache,
        user: UserScope,
        validate: Boolean,
    ): Token? {
        val client = userCache.client
        client.ensureInitialized()
        var token: Token?
        // Local session state is only touched while holding the user lock.
        UserLocks.lock.acquire()
        try {
            user.ensureCurrent()
            token = client.store.readToken()
        } finally {
            UserLocks.lock.release()
        }
        // A fresh token is fetched only when none is stored, it belongs to another uid, or
        // validate is set; otherwise the stored token is reused without a network call.
        if (token == null || token.uid != user.userId || validate) {
            var hasProfile = false
            UserLocks.lock.acquire()
            try {
                user.ensureCurrent()
                if (client.isLoggedIn()) {
                    val profile = client.store.readProfile()
                    if (profile != null && e4_2.q(profile)) {
                        hasProfile = true
                    }
                }
            } finally {
                UserLocks.lock.release()
            }
            // The token request runs outside the user lock so other lock holders are not blocked
            // behind the network.
            token = if (hasProfile) {
                userCache.tokenRefresher.refresh(user)
            } else {
                val source = userCache.remoteSource
                val sourceClient = source.b as ApiClient
                ApiCalls.request(
                    sourceClient,
                    SessionTask(null, source, 8),
                    SessionErrorTask(sourceClient, null, 16),
                ) as Token?
            }
            // The lock is taken again and the user rechecked before storing, so a user invalidated
            // during the request is not written.
            UserLocks.lock.acquire()
            try {
                user.ensureCurrent()
                userCache.storeToken(token)
            } finally {
                UserLocks.lock.release()
            }
        }
        // This runs for both the stored and the freshly fetched token; a null token or null
        // credential is returned unchanged.
        if (token != null) {
            val credential = token.credential
            if (credential != null) {
                token.credential = client.decodeCredential(credential)
            }
        }
        return token
    }
}
