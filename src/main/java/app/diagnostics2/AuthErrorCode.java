/*
 * Lists the authentication and account error codes as constants, each with a string id that getId
 * returns. getEntries exposes one cached entry list, built from values() when the class loads.
 */
package app.diagnostics2;

import app.utils.AppUtils;

public enum AuthErrorCode {
    /**
     * Only this constant has an id that differs from its own name: NONE maps to "none", while
     * every other constant maps to exactly its name, so Timeout maps to "Timeout".
     */
    NONE("none"),
    InvalidOperation("InvalidOperation"),
    Busy("Busy"),
    NotLoggedIn("NotLoggedIn"),
    NotReady("NotReady"),
    ProfileUnavailable("ProfileUnavailable"),
    NotEnrolled("NotEnrolled"),
    NotSupported("NotSupported"),
    TemporarilyUnavailable("TemporarilyUnavailable"),
    LockedOut("LockedOut"),
    DevicePasscodeMissing("DevicePasscodeMissing"),
    SecurityUpdateRequired("SecurityUpdateRequired"),
    BiometryChanged("BiometryChanged"),
    KeyMissing("KeyMissing"),
    KeyInvalidated("KeyInvalidated"),
    AuthenticationFailed("AuthenticationFailed"),
    UserCancelled("UserCancelled"),
    AppCancelled("AppCancelled"),
    SystemCancelled("SystemCancelled"),
    ChallengeExpired("ChallengeExpired"),
    CredentialUnavailable("CredentialUnavailable"),
    SignatureRejected("SignatureRejected"),
    AccountMismatch("AccountMismatch"),
    PasswordIncorrect("PasswordIncorrect"),
    VerificationTicketInvalid("VerificationTicketInvalid"),
    ReauthenticationRequired("ReauthenticationRequired"),
    SourceSessionIneligible("SourceSessionIneligible"),
    RateLimited("RateLimited"),
    AuthorizationFailed("AuthorizationFailed"),
    AccountRestricted("AccountRestricted"),
    SourceEntryMissing("SourceEntryMissing"),
    SourceEntryChanged("SourceEntryChanged"),
    SourceNotInstalled("SourceNotInstalled"),
    CallerRejected("CallerRejected"),
    RuntimeRestricted("RuntimeRestricted"),
    ActivityUnavailable("ActivityUnavailable"),
    StorageFailed("StorageFailed"),
    TransportFailed("TransportFailed"),
    Timeout("Timeout"),
    ProtocolFailed("ProtocolFailed"),
    ConfigurationFailed("ConfigurationFailed"),
    ServerFailed("ServerFailed"),
    Unknown("Unknown");

    /**
     * Built once during class initialization, so repeated getEntries calls return the same object
     * instead of cloning the values() array each time.
     */
    private static final kotlin.enums.EnumEntries $ENTRIES = AppUtils.enumEntries(values());
    private final String id;

    AuthErrorCode(String id) {
        this.id = id;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return $ENTRIES;
    }

    /**
     * Each constant's id is fixed, so the value is the same on every call and can be compared as
     * plain text.
     */
    public final String getId() {
        return this.id;
    }
}
