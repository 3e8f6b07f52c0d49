/*
 * Resolves an artifact id for a user resource ticket by running an ArtifactFetch for the ticket's
 * user on a newly built LicenseVault. Both lookups build that vault the same way, from a new
 * network client and the given download repository. findArtifactId derives the license kind from
 * the ticket. importArtifact takes the kind from the caller and uses a local file, bound to a
 * resolver, as the fetch source.
 */
package com.pelnetec.talnenia.drm

import app.callbacks.MultiLambda
import app.sync3.FileDownloadRepository
import drm.UserResourceRef
import app.drm.migration.SwitchingFunction0
import app.holder.AppStateHolder
import entity.store.serializers.LicenseType
import app.tts4.SdkInitializer
import java.io.File

object DrmArtifactLookup {

    fun buildService(archive: FileDownloadRepository): LicenseVault {
        val networkClient = SdkInitializer.createNetworkClient()
        return LicenseVault(
            6,
            AppStateHolder(
                networkClient.licenseIndex,
                MultiLambda(13, archive, networkClient),
                com.stripe.android.ui.core.elements.c_2(8, networkClient),
                ActionDispatcher(networkClient, 0),
            ),
        )
    }

    fun findArtifactId(ticket: UserResourceRef, archive: FileDownloadRepository): String? {
        val service = buildService(archive)
        val accountId = ticket.userId
        val serviceId = ticket.resourceId
        // Only the exact string "trial" maps to TRIAL; every other kind, including an empty one,
        // becomes FULL.
        val kind = if (ticket.kind == "trial") LicenseType.TRIAL else LicenseType.FULL
        val productId = ticket.artifactId
        val source = com.stripe.android.uicore.text.l(19)
        // Null when runIfUser yields null, otherwise the artifactId of its result.
        return service.delegate.host.runIfUser(
            accountId,
            ArtifactFetch(service, accountId, serviceId, kind, source, productId),
        )?.artifactId
    }

    fun importArtifact(
        ticket: UserResourceRef,
        kind: LicenseType,
        source: File,
        archive: FileDownloadRepository,
    ): String? {
        val service = buildService(archive)
        val accountId = ticket.userId
        val serviceId = ticket.resourceId
        val resolver = SwitchingFunction0(archive, ticket, kind, 25)
        // Binds the local file to the artifact resolver for this ticket.
        val binder = com.stripe.android.ui.core.elements.q_2(10, source, resolver)
        return service.delegate.host.runIfUser(
            accountId,
            ArtifactFetch(service, accountId, serviceId, kind, binder, null),
        )?.artifactId
    }
}
