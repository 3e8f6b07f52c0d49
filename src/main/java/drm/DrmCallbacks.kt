/*
 * Runs one of three two-argument callbacks, chosen by the kind fixed at construction. Kind 0 logs
 * an event and forwards it to the owner's state updater. Kind 1 compares a ticket's stored record
 * with a descriptor. Any other kind queues a revocation task on the owner's license loader. The
 * arguments are cast without checks, so callers must pass the types each kind expects.
 */
package drm

import com.pelnetec.talnenia.drm.DrmArtifactLookup
import com.pelnetec.talnenia.drm.RevokeTicketTask
import analytics.EventLogger
import app.tts4.SdkInitializer

class DrmCallbacks(
    private val owner: DrmLicenseManager,
    private val kind: Int
) : (Any?, Any?) -> Any? {
    override operator fun invoke(
        first: Any?,
        second: Any?
    ): Any? {
        return when (kind) {
            0 -> {
                val name = first as String
                @Suppress("UNCHECKED_CAST")
                val fields = second as Map<String, Any?>
                EventLogger.trackEvent(name, fields)
                owner.stateUpdater.invoke(
                    name,
                    fields
                )
                Unit
            }

            1 -> {
                val ticket = first as UserResourceRef
                val descriptor = second as DrmDescriptor
                // A missing record gives null here, which matches only when the descriptor's
                // identity is also null.
                owner.fileStore.findRecord(ticket.userId, ticket.resourceId, ticket.kind)?.identity == descriptor.identity
            }

            else -> {
                val ticket = first as UserResourceRef
                val code = second as Int
                val epoch = owner.licenseLoader
                val removeRevoked = DrmArtifactLookup::removeRevoked
                val onRevoked = SdkInitializer.revocationHandler::onRevoked
                epoch.enqueue(ticket, RevokeTicketTask(code, 0, ticket, onRevoked, removeRevoked))
                Unit
            }
        }
    }
}
