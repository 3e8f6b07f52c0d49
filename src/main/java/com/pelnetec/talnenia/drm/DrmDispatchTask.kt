/*
 * Runs one of five loosely typed DRM steps chosen by the index given at construction, casting its
 * four untyped slots to whatever that step needs. Some steps pass results through shared Ref
 * holders instead of the return value: step 1 fills an ObjectRef, step 4 sets a BooleanRef, and
 * the last step reads an ObjectRef and writes a BooleanRef. Step 2 builds a step-4 task over its
 * own BooleanRef, posts it, then returns that flag after logging. A slot of the wrong type fails
 * at its cast with ClassCastException.
 */
package com.pelnetec.talnenia.drm

import java.io.File
import java.util.concurrent.CancellationException

import app.callbacks2.ScrollRecoveryCallback
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import app.holder.AppStateHolder
import kotlin.jvm.internal.Ref
import license.CryptoRequest
import license.DrmInputs
import license.DrmLicenseService
import drm.FailureResult
import drm.UserResourceRef
import prefs.UserGuidePreferences
import app.scope.ScopeComposite
import app.tts4.SdkInitializer
import app.vault.SessionOwner
import session.isSessionActive
import state.AppUiState
import entity.store.serializers.LicenseType

internal class DrmDispatchTask(private val specimen: Any?, private val dimension: Any?, private val displayWidth: Any?, private val limited: Any?, private val index: Int) : () -> Any? {
    override fun invoke(): Any? = when (index) {
        0 -> {
            val owner = specimen as SessionOwner
            val host = dimension as AppUiState
            val userID = displayWidth as String
            val factor = limited as BufferedPayload
            // Sealing happens only while the session is active on the preferences' dispatcher;
            // otherwise this step yields null.
            if (isSessionActive(owner, (host.outputDimension as UserGuidePreferences).dispatcher)) {
                val owner = host.ublog as AppStateHolder
                // limited must be both a BufferedPayload and a Dimension, or one of the two casts
                // throws.
                val dimension = factor as Dimension
                owner.sealLicense(userID, dimension.width, dimension.height, ((host.deriveCarrier as () -> Any?).invoke() as Number).toLong())
            } else {
                null
            }
        }

        1 -> {
            val owner = specimen as Ref.ObjectRef<Any?>
            val host = dimension as DrmLicenseService
            val request = displayWidth as CryptoRequest
            val dimension = limited as DrmInputs
            // The result goes into the caller's ObjectRef, and the step itself returns Unit.
            owner.element = host.licenseProvider.acquireProgress(request.probeState, request.authorizationType, request.blobId, dimension.prefer)
            Unit
        }

        2 -> {
            val seed = specimen as UserResourceRef?
            val status = dimension as LicenseType
            val verify = displayWidth as File
            val identity = limited as DiagnosticContext
            val box = Ref.BooleanRef()
            // With a null seed nothing is posted, so the returned flag stays false.
            if (seed != null) SdkInitializer.createNetworkClient().eventBus.post(seed, DrmDispatchTask(seed, status, verify, box, 4))
            LoggerHolder.instance.log("reader.drm.open", identity, ScrollRecoveryCallback(box, 1))
            // Returns the flag as it stands once logging returns; it is true only if the posted
            // step 4 has imported an artifact by then.
            box.element
        }

        3 -> {
            val host = specimen as DrmLicenseService
            val account = dimension as DrmAccount
            val request = displayWidth as UserResourceRef
            val criteria = limited as CryptoRequest
            val fetched = host.licenseRepository.fetchState(account.identity, request.userId, criteria.probeState, criteria.authorizationType, false)
            // Null when no state is fetched or any link down to the blob id is null.
            fetched?.envelope?.metadata?.blobId
        }

        4 -> {
            val host = specimen as UserResourceRef
            val identity = dimension as LicenseType
            val label = displayWidth as File
            val box = limited as Ref.BooleanRef
            val imported = DrmArtifactLookup.importArtifact(host, identity, label, null)
            if (imported != null) {
                val span = SdkInitializer.lazySdk.value as DrmDependencies
                span.licenseStore.invoke(DrmTask(span, host, true, imported))
                // The flag is set only after the imported artifact is passed to the license store,
                // and a null import leaves it unchanged.
                box.element = true
            }
            Unit
        }

        else -> {
            val candidate = specimen as Ref.ObjectRef<*>
            val outcome = dimension as Ref.BooleanRef
            val deps = displayWidth as ScopeComposite
            val host = limited as UserResourceRef
            val initial = candidate.element
            // Recovery is tried only for a non-recoverable FailureResult with code 1753; any other
            // value leaves outcome untouched.
            if (initial is FailureResult && initial.code == 1753 && !initial.recoverable) {
                var recovered = false
                try {
                    recovered = (deps.third as (Any?) -> Any?).invoke(host) as Boolean
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // 失败时保持 false
                }
                outcome.element = recovered
            }
            Unit
        }
    }
}
