/*
 * Tracks closeable resources, each mapped to an optional scope, and closes them in bulk: either
 * all of them or those whose scope matches a query. Bulk closes remove entries and record reasons
 * under the object's lock, then call closeAndReport outside it. closeAndReport reports the reason
 * to each reporter, forgets the recorded reasons, logs one event with the count, and closes each
 * resource, ignoring exceptions. attach gives a child resource its owner's scope, or closes the
 * child at once if the owner is no longer tracked.
 */
package com.pelnetec.talnenia.drm

import app.diagnostics2.DiagnosticContext
import app.diagnostics2.LoggerHolder
import java.util.IdentityHashMap
import java.util.UUID
import com.pelnetec.talnenia.drm.DiagnosticReason as CloseReason

@PublishedApi
internal object DrmResourceRegistry {
  /**
   * Keys are compared by identity, so equal but distinct resources are tracked separately. A null
   * scope means closeMatching never selects the resource, and only closeAll closes it.
   */
  internal val trackedResources = IdentityHashMap<AutoCloseable, DrmPlaintextScope?>()
  /**
   * Holds reasons for resources that have been removed but not yet closed, so attach can tell why
   * an owner is gone. Entries are removed once closeAndReport runs.
   */
  private val closeReasons = IdentityHashMap<AutoCloseable, CloseReason>()

  fun closeAll(reason: CloseReason) {
    // The snapshot and clear happen under the lock, but the close calls run after it, so close()
    // never runs while the lock is held.
    val resources = synchronized(this) {
      val resources = trackedResources.keys.toList()
      recordCloseReasons(resources, reason)
      trackedResources.clear()
      resources
    }
    closeAndReport(resources, reason, null)
  }

  fun closeMatching(scope: DrmPlaintextScope, reason: CloseReason) {
    val resources = synchronized(this) {
      trackedResources
        .entries
        .filter { (_, resourceScope) ->
          resourceScope != null && resourceScope.withAuthorization(scope.authorization).equals(scope) && (scope.authorization == null || resourceScope.authorization == scope.authorization)
        }
        .map { it.key }
        .also { resources ->
          recordCloseReasons(resources, reason)
          resources.forEach(trackedResources::remove)
        }
    }
    closeAndReport(resources, reason, scope)
  }

  // Tracks the resource under its owner's scope; if the owner is no longer tracked, the resource is closed at once.
  fun attach(resource: AutoCloseable, owner: AutoCloseable): Boolean {
    var closeReason = CloseReason.UNSPECIFIED
    val attached = synchronized(this) {
      if (owner !in trackedResources) {
        // The reason is taken in order: the owner's current reason, then the reason recorded when
        // it was bulk-removed, then UNSPECIFIED.
        closeReason = (owner as? DiagnosticReporter)?.currentReason() ?: closeReasons[owner] ?: closeReason
        false
      } else {
        // The child inherits the owner's scope, so a later closeMatching for that scope closes it
        // too.
        trackedResources[resource] = trackedResources[owner]
        true
      }
    }
    if (!attached) closeAndReport(listOf(resource), closeReason, null)
    return attached
  }

  @Synchronized
  fun untrack(holder: AutoCloseable) {
    trackedResources.remove(holder)
  }

  private fun closeAndReport(resources: List<AutoCloseable>, reason: CloseReason, scope: DrmPlaintextScope?) {
    resources.forEach { resource ->
      runCatching { (resource as? DiagnosticReporter)?.report(reason) }
    }
    synchronized(this) { resources.forEach(closeReasons::remove) }
    if (resources.isNotEmpty()) {
      // A logging failure is swallowed so every resource still reaches close().
      runCatching {
        LoggerHolder.instance.captureWithContext(
          "reader.drm.open",
          DiagnosticContext(
            operationId = UUID.randomUUID().toString(),
            bookId = scope?.resourceId.orEmpty(),
            mode = scope?.kind.orEmpty(),
            source = "drm_registry",
            generation = scope?.generation ?: 0L
          )
        ) {
          it["reason"] = reason.diagnosticValue
          it["count"] = resources.size
        }
      }
    }
    resources.forEach { resource ->
      try {
        resource.close()
      } catch (_: Exception) {
      }
    }
  }

  private fun recordCloseReasons(resources: List<AutoCloseable>, reason: CloseReason) {
    resources.forEach { resource ->
      if (resource is DiagnosticReporter) closeReasons[resource] = resource.currentReason() ?: reason
    }
  }

}
