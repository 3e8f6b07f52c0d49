package app.account

import app.entity.AuthErrorReason
import app.auth.SignInResult
import app.auth.SignInStatus
import app.signin.GoogleNoAccount
import app.signin.GoogleProviderUnavailable
import app.signin.GoogleSignInCancelled
import app.signin.GoogleSignInFailure

/** Members of LoginEntryComposables that nothing in the app calls; moved out unchanged: they need a Google sign-in
 * failure type (GoogleSignInFailure, GoogleSignInCancelled, GoogleNoAccount, GoogleProviderUnavailable) and a server
 * sign-in result (SignInResult, SignInStatus) that exist nowhere; the built Google login reports through
 * app.auth.google.GoogleLoginOutcome. Its only caller is kind 23 of
 * com/pelnetec/talnenia/ui/reader/readium/ReaderCallbackDispatcher.kt, itself out of the build. */

// Maps a Google sign-in failure, or the server's sign-in result, to a display category.
fun mapGoogleError(error: GoogleSignInFailure?, result: SignInResult?): AccountError =
  when {
    // Client-side Google failures are checked before the server result, so a cancelled or
    // unavailable Google flow wins even when a result is also present. Cancellation on either side
    // is Silent, which shows no message.
    error == GoogleSignInCancelled -> AccountError.Silent
    error == GoogleNoAccount -> AccountError.NoAccount
    error is GoogleProviderUnavailable -> AccountError.ProviderUnavailable
    result?.status == SignInStatus.Cancelled -> AccountError.Silent
    else -> {
      // Only the first server error is used. A null result, null errors or an empty list falls
      // through to Retry.
      val authError = result?.errors?.firstOrNull()
      when {
        // The first matching branch wins, and each branch accepts either the numeric code or the
        // reason. An error matching several branches takes the earliest one. TransportFailed has
        // no code, so only its reason maps to Network.
        authError?.code == 2029 ||
          authError?.reason == AuthErrorReason.ExternalIdentityRevoked -> AccountError.IdentityRevoked
        authError?.code == 2030 ||
          authError?.reason == AuthErrorReason.ExternalIdentityConflict -> AccountError.IdentityConflict
        authError?.code == 400 || authError?.reason == AuthErrorReason.ConfigurationFailed -> AccountError.ServerNotConfigured
        authError?.code == 401 || authError?.reason == AuthErrorReason.AuthorizationFailed -> AccountError.TokenRejected
        authError?.code == 403 || authError?.reason == AuthErrorReason.AccountRestricted -> AccountError.AccountRestricted
        authError?.code == 429 || authError?.reason == AuthErrorReason.RateLimited -> AccountError.RateLimited
        authError?.reason == AuthErrorReason.TransportFailed -> AccountError.Network
        else -> AccountError.Retry
      }
    }
  }

