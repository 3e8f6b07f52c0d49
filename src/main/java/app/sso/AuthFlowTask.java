/*
 * Builds one of two results from nine untyped constructor slots whose meaning depends on the mode:
 * a diagnostic SSO channel event, or the completion of an external login attempt. In the login
 * path it derives a status string from the auth result and session response and reports failures
 * on the analytics attempt. It then tells any attached state holder the outcome and clears the
 * session's request fields. Last, it runs onDone and then the callback with a LoginResult. Each
 * slot must hold the type the chosen mode casts it to, or invoke throws ClassCastException.
 */
package app.sso;

import com.pelnetec.talnenia.tools.download.DownloadCallbacks;

import app.account.LoginResult;
import app.account.ResumeState;
import app.auth.AuthCancelled;
import app.auth.AuthFailure;
import app.auth.AuthNoCredential;
import app.auth.AuthResult;
import kotlin.collections.CollectionsKt;
import app.diagnostics2.AccountOperation;
import app.diagnostics2.AuthErrorCode;
import app.diagnostics2.BibleType;
import app.diagnostics2.LinkDirection;
import app.diagnostics2.ResolveMode;
import app.diagnostics2.SsoChannelEvent;
import app.diagnostics2.StepStatus;
import app.entity.AuthError;
import app.entity.AuthErrorReason;
import app.entity.AuthErrorSource;
import app.entity.SessionAuthResult;
import app.entity.SsoApp;
import app.holder.StateHolder;
import app.ui2.UiUtils;
import app.util.IllegalBranchException;
import analytics.AuthAttempt;
import analytics.AuthErrorInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

// Mode 0 builds an SSO channel event; any other mode finishes an external login attempt.
public final class AuthFlowTask implements Function0<Object> {
    public final int mode;
    /**
     * Slots credential through info are reused. In mode 0 they hold the operation, direction, app,
     * resolve mode, step status, error code and error. Otherwise they hold the auth result,
     * session response, attempt, download callbacks, onDone, callback and resume state.
     */
    public final Object credential;
    public final Object response;
    public final Object metrics;
    public final Object session;
    public final Object onDone;
    public final Object callback;
    public final Object info;
    public final long timestamp;

    public AuthFlowTask(Object credential, Object response, Object metrics, Object session, Object onDone, Object callback, Object info, long timestamp, int mode) {
        this.mode = mode;
        this.credential = credential;
        this.response = response;
        this.metrics = metrics;
        this.session = session;
        this.onDone = onDone;
        this.callback = callback;
        this.info = info;
        this.timestamp = timestamp;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                AccountOperation operation = (AccountOperation) credential;
                LinkDirection direction = (LinkDirection) response;
                SsoApp app = (SsoApp) metrics;
                ResolveMode resolveMode = (ResolveMode) session;
                StepStatus stepStatus = (StepStatus) onDone;
                AuthErrorCode errorCode = (AuthErrorCode) callback;
                AuthError authError = (AuthError) info;

                BibleType bibleType;
                // Maps each SsoApp constant to its BibleType. A constant with no case falls to
                // IllegalBranchException, and a null app throws NullPointerException from the enum
                // switch.
                switch (app) {
                    case BibleInternational:
                        bibleType = BibleType.BIBLE_INTERNATIONAL;
                        break;
                    case BibleClassic:
                        bibleType = BibleType.BIBLE_CLASSIC;
                        break;
                    case TalneNia:
                        bibleType = BibleType.TALNENIA;
                        break;
                    case Unknown:
                        bibleType = BibleType.UNKNOWN;
                        break;
                    default:
                        throw new IllegalBranchException();
                }

                Integer code;
                int n;
                // A missing error or a missing code becomes 0: an error with code 401 gives 401,
                // and a null error gives 0.
                if (authError != null && (code = authError.code) != null) {
                    n = code;
                } else {
                    n = 0;
                }
                long timestamp = this.timestamp;
                return new SsoChannelEvent(operation, direction, bibleType, resolveMode, stepStatus, errorCode, n, timestamp);
            }
            default: {
                AuthResult result = (AuthResult) credential;
                SessionAuthResult response = (SessionAuthResult) this.response;
                AuthAttempt attempt = (AuthAttempt) metrics;
                DownloadCallbacks session = (DownloadCallbacks) this.session;
                Function0 onDone = (Function0) this.onDone;
                Function1 callback = (Function1) this.callback;
                ResumeState info = (ResumeState) this.info;

                // The auth result type takes precedence over the response, so AuthCancelled gives
                // "cancelled" even if the response carries a token.
                String status;
                if (result instanceof AuthCancelled) {
                    status = "cancelled";
                } else if (result instanceof AuthNoCredential) {
                    status = "no_credential";
                } else if (result instanceof AuthFailure) {
                    status = "developer_error";
                } else {
                    String token;
                    // Success needs a succeeded response and a non-empty session token. A
                    // succeeded response with an empty token still falls through to the error
                    // branch.
                    if (response != null && response.isSucceeded() && (token = response.sessionToken) != null && token.length() != 0) {
                        status = "success";
                    } else {
                        AuthError authError;
                        AuthErrorReason reason;
                        if (response != null && (authError = (AuthError) CollectionsKt.firstOrNull(response.errors)) != null) {
                            reason = authError.reason;
                        } else {
                            reason = null;
                        }

                        // Only the first error's reason decides. TransportFailed gives
                        // "network_error"; anything else, including no response or an empty error
                        // list, gives "server_error".
                        if (reason == AuthErrorReason.TransportFailed) {
                            status = "network_error";
                        } else {
                            status = "server_error";
                        }
                    }
                }

                // Analytics reporting mirrors the status branches. A null attempt skips reporting
                // but not the session cleanup below.
                if (result instanceof AuthCancelled) {
                    if (attempt != null) {
                        attempt.cancel();
                    }
                } else if (result instanceof AuthNoCredential) {
                    if (attempt != null) {
                        AuthErrorInfo errorInfo = new AuthErrorInfo("provider", "provider_unavailable", "google:no_credential");
                        attempt.owner.report(attempt, "failure", errorInfo);
                    }
                } else if (result instanceof AuthFailure) {
                    if (attempt != null) {
                        AuthErrorInfo errorInfo = new AuthErrorInfo("provider", "provider_unavailable", "google:provider_failed");
                        attempt.owner.report(attempt, "failure", errorInfo);
                    }
                } else if (!status.equals("success") && attempt != null) {
                    AuthError error;
                    AuthErrorInfo errorInfo;
                    if (response != null) {
                        error = (AuthError) CollectionsKt.firstOrNull(response.errors);
                    } else {
                        error = null;
                    }

                    // Server-sourced errors keep their numeric code through the wdauth builder.
                    // Locally produced errors are bucketed by reason into a category with no
                    // detail string.
                    if (error == null) {
                        errorInfo = new AuthErrorInfo("authentication", "unknown", null);
                    } else if (error.source == AuthErrorSource.Server) {
                        errorInfo = UiUtils.buildAuthError("authentication", "wdauth", error.code);
                    } else {
                        String category;
                        AuthErrorReason reason = error.reason;
                        // An error whose reason is null throws NullPointerException from this enum
                        // switch.
                        switch (reason) {
                            case PasswordIncorrect:
                                category = "invalid_credentials";
                                break;
                            case VerificationTicketInvalid:
                            case ChallengeExpired:
                                category = "invalid_or_expired_code";
                                break;
                            case RateLimited:
                                category = "rate_limited";
                                break;
                            case StorageFailed:
                                category = "storage";
                                break;
                            case Timeout:
                                category = "timeout";
                                break;
                            case TransportFailed:
                                Throwable cause = error.cause;
                                // A transport failure with a cause takes its category from
                                // classifying that cause; without a cause it is plain "network".
                                category = cause != null ? UiUtils.toErrorInfo("authentication", "wdauth", cause).category : "network";
                                break;
                            case NotSupported:
                            case SourceNotInstalled:
                            case TemporarilyUnavailable:
                                category = "provider_unavailable";
                                break;
                            default:
                                category = "unknown";
                        }
                        errorInfo = new AuthErrorInfo("authentication", category, null);
                    }

                    attempt.owner.report(attempt, "failure", errorInfo);
                }

                StateHolder holder;
                if ((holder = (StateHolder) session.stateHolder) != null) {
                    Integer code = null;
                    AuthError authError;
                    // Only "server_error" passes the first error's code to the state holder; every
                    // other status passes a null code.
                    if (status.equals("server_error") && response != null && (authError = (AuthError) CollectionsKt.firstOrNull(response.errors)) != null) {
                        code = authError.code;
                    }
                    holder.finishExternalLogin(code, status);
                }

                // The session's request, holder and pending callback are cleared and loading stops
                // before onDone runs. activeTag is cleared only after onDone, so it is still set
                // while onDone executes.
                session.activeRequest = null;
                session.stateHolder = null;
                session.pendingCallback = null;
                session.setLoading(false);
                onDone.invoke();
                session.activeTag = null;
                long initialOffset = info.initialOffset;
                long timestamp = this.timestamp;
                // The callback runs last, with the original result, the response, the resume
                // state's initial offset, this task's timestamp and the attempt.
                callback.invoke(new LoginResult(result, response, initialOffset, timestamp, attempt));
                return Unit.INSTANCE;
            }
        }
    }
}
