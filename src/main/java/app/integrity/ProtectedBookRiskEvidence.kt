package app.integrity

import components.HookSignals

/** Local facts about the protected-book execution environment. */
internal data class ProtectedBookRiskEvidence(
    val signatureIntegrity: SignatureCheckResult,
    val nativeIntegrity: SignatureCheckResult,
    val hookSignals: HookSignals,
    val rooted: Boolean,
    val emulator: Boolean,
    val installerMismatch: Boolean,
)
