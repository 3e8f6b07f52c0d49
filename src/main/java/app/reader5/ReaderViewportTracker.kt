/*
 * Builds numbered viewport snapshots from the primary position, optional per-resource geometry and
 * recent text probes. Each call bumps a revision counter and raises a high-water mark of
 * totalProgression, both kept under the object's lock. Geometry is limited to known publication
 * hrefs. Each resource is paired with its freshest probe to make slices, and the slices yield an
 * interaction phase and a text fingerprint.
 */
package app.reader5

internal class ReaderViewportTracker(
    layoutRevision: Int,
    publicationHrefs: List<String>,
) {
    /**
     * Incremented once per snapshot, so the first snapshot has sequence 1.
     */
    private var revision = 0L
    /**
     * Largest totalProgression passed to any snapshot, reported as sessionHighWater; it never
     * decreases.
     */
    private var maxViewportHeight = 0.0
    /**
     * Probes older than 3000 ms are ignored.
     */
    private val maxAgeMs = 3000L
    private val publicationHrefs = publicationHrefs.toCollection(LinkedHashSet())

    /**
     * Locked so that the revision and high-water mark update together when called from several
     * threads.
     */
    @Synchronized
    fun snapshot(
        primaryHref: String,
        primaryProgression: Double,
        totalProgression: Double?,
        probes: List<ViewportProbe>,
        currentTimeMs: Long,
        explicitPrimaryEndProgression: Double? = null,
        explicitPrimaryProgressionSpan: Double? = null,
        explicitGeometry: List<ViewportResourceGeometry>? = null,
    ): ReaderViewportSnapshot {
        revision += 1L
        if (totalProgression != null && totalProgression > maxViewportHeight) {
            maxViewportHeight = totalProgression
        }
        // An explicit list that filters down to nothing yields no slices; the single primary entry
        // is used only when explicitGeometry is null, and that entry skips the publicationHrefs
        // check.
        val geometry = explicitGeometry
            ?.filter { it.href in publicationHrefs }
            ?.distinctBy { it.href }
            ?: listOf(
                ViewportResourceGeometry(
                    href = primaryHref,
                    startProgression = primaryProgression,
                    endProgression = explicitPrimaryEndProgression ?: primaryProgression,
                ),
            )
        // Searches the unfiltered list, so the first known entry for the primary href wins.
        val primaryGeometry = explicitGeometry?.firstOrNull {
            it.href == primaryHref && it.href in publicationHrefs
        }
        val allowedHrefs = geometry.map { it.href }.toSet()
        // Probe age must lie in 0..3000 ms, so future-stamped probes are dropped too; for example,
        // at 10000 ms a probe received at 6500 ms is dropped. Per href, the highest sequence wins.
        val fresh = probes
            .filter { it.sourceHref in allowedHrefs && currentTimeMs - it.receivedAtMs in 0..maxAgeMs }
            .groupBy { it.sourceHref }
            .mapValues { (_, resourceProbes) ->
                resourceProbes.maxBy { it.sequence }
            }
        val slices = geometry.map { resource ->
            val probe = fresh[resource.href]
            ViewportSlice(
                href = resource.href,
                progression = resource.startProgression,
                endProgression = resource.endProgression,
                isPrimary = resource.href == primaryHref,
                topText = probe?.topText.orEmpty(),
                topPrefix = probe?.topPrefix.orEmpty(),
                bottomText = probe?.bottomText.orEmpty(),
                probeSequence = probe?.sequence ?: 0L,
                topDomText = probe?.topDomText.orEmpty(),
                topDomPrefix = probe?.topDomPrefix.orEmpty(),
            )
        }
        // A probe received within the last 400 ms counts as ongoing interaction.
        val latestProbeAtMs = fresh.values.maxOfOrNull { it.receivedAtMs }
        // For example, with a newest fresh probe received at 9700 ms, a snapshot at 10000 ms is
        // INTERACTING and one at 10500 ms is IDLE.
        val interactionPhase = if (latestProbeAtMs != null && currentTimeMs - latestProbeAtMs <= 400L) {
            InteractionPhase.INTERACTING
        } else {
            InteractionPhase.IDLE
        }
        // Each slice contributes href, progression, up to 30 characters of DOM text or topText (or
        // "#" when unprobed), a primary flag and, when probed, a 2-character prefix.
        val fingerprintSource = slices.joinToString(separator = "|") { slice ->
            val evidence = slice.probeSequence > 0L
            val text = (slice.topDomText.takeIf { it.isNotBlank() } ?: slice.topText)
                .asSequence()
                .take(30)
                .joinToString(separator = "")
            "${slice.href}~${slice.progression.fingerprintValue()}~${if (evidence) text else "#"}~${if (slice.isPrimary) "1" else "0"}${if (slice.probeSequence > 0L) "~${(slice.topDomPrefix.ifBlank { slice.topPrefix }).take(2)}" else ""}"
        }
        // Explicit end and span values take precedence over those derived from the primary
        // geometry.
        return ReaderViewportSnapshot(
            sequence = revision,
            primaryHref = primaryHref,
            progression = primaryProgression,
            totalProgression = totalProgression,
            sessionHighWater = maxViewportHeight,
            slices = slices,
            interactionPhase = interactionPhase,
            sliceFingerprint = fingerprintSource,
            viewportEndProgression = explicitPrimaryEndProgression ?: primaryGeometry?.endProgression,
            viewportProgressionSpan = explicitPrimaryProgressionSpan
                ?: primaryGeometry?.let { it.endProgression - it.startProgression },
        )
    }
}
