/*
 * Lists the error outcomes of an account operation. getEntries returns one list of all values,
 * built once from values() in declaration order.
 */
package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum AccountError {
    Silent,
    NoAccount,
    ProviderUnavailable,
    ServerNotConfigured,
    TokenRejected,
    IdentityRevoked,
    IdentityConflict,
    AccountRestricted,
    RateLimited,
    Network,
    Retry;

    /**
     * Built once when the class loads, so every getEntries call returns the same instance and
     * never allocates.
     */
    private static final EnumEntries<AccountError> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AccountError> getEntries() {
        return ENTRIES;
    }
}
