/*
 * Lists the outcomes of asking a source for access. getEntries returns one list, built once, in
 * declaration order.
 */
package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SourceResult {
    Silent,
    AllowSource,
    SourceRejected,
    SourceNotReady,
    RuntimeRestricted,
    Timeout,
    SourceNotInstalled,
    CredentialExpired,
    Retry;

    private static final EnumEntries<SourceResult> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<SourceResult> getEntries() {
        return ENTRIES;
    }
}
