package app.entity

/**
 * Why an authentication step failed. Names cross the SSO channel as text (the "errorReason"
 * extra) and are read back with [entries], so a constant's name is its wire form.
 */
enum class AuthErrorReason {
    InvalidOperation,
    NotReady,
    NotSupported,
    KeyMissing,
    KeyInvalidated,
    AuthenticationFailed,
    UserCancelled,
    AppCancelled,
    SystemCancelled,
    ChallengeExpired,
    CredentialUnavailable,
    CredentialIncomplete,
    RateLimited,
    AuthorizationFailed,
    AccountRestricted,
    ExternalIdentityConflict,
    ExternalIdentityRevoked,
    SourceEntryMissing,
    SourceEntryChanged,
    SourceNotInstalled,
    SourceNotReady,
    SourceRejected,
    CallerRejected,
    RuntimeRestricted,
    ActivityUnavailable,
    StorageFailed,
    TransportFailed,
    Timeout,
    ProtocolFailed,
    ConfigurationFailed,
    Unknown,
}
