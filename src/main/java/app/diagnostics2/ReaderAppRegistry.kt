/*
 * Builds fixed lookup tables once, on first use of the object: string ids mapped to the
 * AccountOperation, LinkDirection, ResolveMode, StepStatus, AuthErrorCode and BibleType enums,
 * plus the event-field key sets.
 */
package app.diagnostics2

import app.entity.SsoApp

object ReaderAppRegistry {
    val accountOperationIds: Set<String> = setOf(
        "list",
        "resolve",
        "challenge",
        "sign",
        "login",
        "discard",
        "publish",
        "update",
        "remove",
    )
    /**
     * Keeps only entries whose id is in accountOperationIds; an id in the set with no matching
     * entry simply has no key.
     */
    val accountOperationsById: Map<String, AccountOperation> =
        AccountOperation.entries.filter { (it.id in accountOperationIds) }.associateBy { it.id }
    val networkInfoById: Map<String, LinkDirection> =
        LinkDirection.entries.associateBy { it.id }
    val resolveModesById: Map<String, ResolveMode> =
        listOf(ResolveMode.RESOLVE, ResolveMode.SIGN).associateBy { it.id }
    /**
     * single throws during initialization if a listed id matches no StepStatus entry or more than
     * one.
     */
    val stepStatusesById: Map<String, StepStatus> = listOf(
        "ok",
        "failed",
        "cancelled",
        "start",
        "skipped",
    ).associateWith { item -> StepStatus.entries.single { it.id == item } }
    val authErrorCodesById: Map<String, AuthErrorCode> = AuthErrorCode.entries.associateBy { it.id }
    val eventFieldKeys: Set<String> =
        setOf("stage", "dir", "peer", "action", "result", "reason", "errno", "elapsedMs", "op")
    val syncFieldKeys: Set<String> = setOf("candidates", "complete", "presence", "tombstones")
    val tokenFieldKeys: Set<String> = setOf("windowMs", "freshToken")
    val allFieldKeys: Set<String> = eventFieldKeys + syncFieldKeys + tokenFieldKeys
    val hexIdPattern: Regex = Regex("[0-9a-f]{8}")

    /** Each known app's package names and enum name, mapped to its [BibleType]. */
    val bibleTypesByPackage: Map<String, BibleType> =
        SsoApp.entries.filterNot { it == SsoApp.Unknown }.flatMap { app ->
            val type = when (app) {
                SsoApp.TalneNia -> BibleType.TALNENIA
                SsoApp.BibleClassic -> BibleType.BIBLE_CLASSIC
                SsoApp.BibleInternational -> BibleType.BIBLE_INTERNATIONAL
                SsoApp.Unknown -> BibleType.UNKNOWN
            }
            // Keys are the packages androidPackages(true) adds beyond androidPackages(false), plus
            // the enum name; toMap keeps the last type when a key repeats.
            val basePackages = app.androidPackages(false)
            (app.androidPackages(true) - basePackages)
                .plus(app.name)
                .map { (it to type) }
        }.toMap()
}
