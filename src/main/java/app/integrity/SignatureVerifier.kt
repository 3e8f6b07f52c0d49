package app.integrity

/** Thread names left in the process by Frida-based instrumentation. */
internal val HOOK_THREAD_NAMES: Set<String> = setOf("gum-js-loop", "gmain", "frida")

/** Build tags of system images that are not signed with release keys. */
internal val NON_RELEASE_BUILD_TAGS: Set<String> = setOf("test-keys", "dev-keys")

/** Known-good signer certificate digests of the official build. */
internal val OFFICIAL_SIGNER_DIGESTS: Set<String> =
    "FB7583D6AE34FAF630E0E4D008B32D4EA29AB1B0014295DD36AF2A6229F4FFED,941627DECD34D4D9AF7CC1934B0333C1AC371BE45303C5500B3586379E239996".split(',').asSequence()
    .map(::normalizeDigest)
    .filter { it.isNotEmpty() }
    .toSet()

/** Normalizes signer digests and checks whether any of them is an official one. */
internal fun verifySignatures(signerDigests: Set<String>): SignatureCheckResult {
    // With no usable official digest configured the result is UNKNOWN, not MISMATCH, so a bad
    // constant never marks every build unofficial.
    if (OFFICIAL_SIGNER_DIGESTS.isEmpty()) return SignatureCheckResult.UNKNOWN

    // Malformed digests normalize to empty and are dropped; an empty or all-invalid input gives
    // MISMATCH.
    val normalizedActual = signerDigests.asSequence()
        .map { normalizeDigest(it) }
        .filter { it.isNotEmpty() }
        .toSet()
    // One matching signer is enough; extra unrecognized signers do not cause a mismatch.
    val hasMatch = normalizedActual.intersect(OFFICIAL_SIGNER_DIGESTS).isNotEmpty()
    return if (hasMatch) SignatureCheckResult.VERIFIED else SignatureCheckResult.MISMATCH
}

/**
 * Canonicalizes a signer digest to uppercase bare hex, accepting both the colon-separated
 * SHA-256 form and the bare 64-char hex form.
 * Returns an empty string for any other input.
 */
internal fun normalizeDigest(raw: String): String {
    val canonical = raw.replace(":", "").trim().uppercase()
    // Only 64 hex characters pass, so a 40-character SHA-1 digest is rejected.
    val isValid = canonical.length == 64 && canonical.all { it in '0'..'9' || it in 'A'..'F' }
    return if (isValid) canonical else ""
}
