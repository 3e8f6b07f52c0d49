/*
 * Turns many unrelated one-argument callbacks into a single function object. The constructor fixes
 * a dispatch index and a receiver, and each invoke casts both the receiver and the argument to the
 * types that index expects before calling through. Branches that produce nothing return Unit, so
 * every branch fits the (Any?) -> Any? signature. If the index and receiver types don't match,
 * nothing fails at construction; a ClassCastException is thrown only when invoke runs. Any index
 * not listed falls to the last branch, which posts a TtsTimeUpdater built from the numeric
 * argument to the SessionManager's lazyValue.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.account.LoginEntryComposables
import app.account.LoginResult
import app.concurrent.AppExecutors
import app.content.ContentRepository
import app.dialog.BookGroupDialog
import app.diagnostics2.DiagnosticContext
import app.e2e.TestIdUtils
import app.encoding.toHex
import app.epub.TaskDispatcher
import app.epub.util.MediaTypes
import app.holder3.ValueHolder
import app.integration.CallbackRunnable
import app.integrity.LinkType
import app.integrity.UrlPolicy
import app.login.SessionLoginController
import app.math.DecimalFraction
import app.reader.option.ReaderToolbarLayout
import app.shelf.HomeBookShelfFragment
import app.shelf.ShelfFragmentActions
import app.shelf2.ShelfItemAction
import app.sso.CallerVerifier
import app.sso.PackageManagerHolder
import app.store.ProductActivityNavigator
import app.sync.ShelfAction
import app.sync3.SessionManager as AuthSessionManager
import app.trial.RemoveFromShelfDialog
import app.trial.RemoveFromShelfDialogConfig
import app.tts4.SdkInitializer
import app.tts4.SessionManager
import app.tts4.TtsTimeUpdater
import app.vault.UserScope
import app.util9.ResourceReader
import app.utils.AppUtils
import app.utils.openInBrowser
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.auth.sso.SsoSignActivity
import com.pelnetec.talnenia.drm.DiagnosticReason
import com.pelnetec.talnenia.drm.DrmArtifactLookup
import com.pelnetec.talnenia.drm.DrmDependencies
import com.pelnetec.talnenia.drm.DrmRevocationOutcome
import com.pelnetec.talnenia.drm.DrmTask
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import credential.CredentialBundles
import drm.UserResourceRef
import format.Predicate2
import format.Registry
import java.security.MessageDigest
import java.util.UUID
import kotlin.coroutines.Continuation
import ui.toast.ToastUtils

// Forwards a one-argument callback to the receiver, selected by dispatchIndex
class ReaderCallbackDispatcher(
    private val dispatchIndex: Int,
    private val receiver: Any,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (dispatchIndex) {
        0 -> {
            (receiver as ReaderToolbarLayout).hideTools(p1 as () -> Unit)
            Unit
        }

        // Indices 1 and 2 forward to the same handler, so they behave identically.
        1 -> {
            ReadiumReaderActivity.handleCharacter(
                receiver as ReadiumReaderActivity,
                p1 as Char,
            )
        }

        2 -> {
            ReadiumReaderActivity.handleCharacter(
                receiver as ReadiumReaderActivity,
                p1 as Char,
            )
        }

        3 -> {
            MediaTypes.isHtmlDocument(
                mt = (p1 as String),
            )
        }

        // The argument must be a Continuation. A UserScope in its coroutine context takes
        // precedence over the SDK's current scope, and the result joins the two fields, so user 42
        // at generation 3 yields "42#3".
        4 -> {
            (
                (p1 as Continuation<*>).context[UserScope.key]
                    ?: SdkInitializer.requireSdk().scopeProvider.currentScope()
            ).let {
                "${it.userId}#${it.generation}"
            }
        }

        5 -> {
            val fragment = receiver as HomeBookShelfFragment
            val currentList = fragment.shelfAdapter.selectedBooks
            // Returns Unit and shows no dialog when no books are selected.
            if (currentList.isNotEmpty()) {
                when ((p1 as ShelfItemAction)) {
                    ShelfItemAction.REMOVE_FROM_SHELF -> {
                        RemoveFromShelfDialog(
                            context = fragment.requireContext(),
                            actions = ShelfFragmentActions(fragment, 2),
                            action = ShelfAction(17),
                            config = RemoveFromShelfDialogConfig(
                                titleRes = R.string.shelf_remove_from_shelf_title,
                                primaryActionRes = R.string.trial_remove_from_purchased_shelf_confirm,
                                subtitleRes = R.string.shelf_remove_from_shelf_message,
                                deleteBook = true,
                            ),
                        ).show()
                    }

                    ShelfItemAction.REMOVE_FROM_GROUP -> {
                    }

                    ShelfItemAction.MOVE_TO_FOLDER -> {
                        // toList passes the dialog its own copy of the selection rather than the
                        // adapter's live collection.
                        val books = fragment.shelfAdapter.selectedBooks
                        BookGroupDialog(
                            fragment.requireActivity(),
                            books.toList(),
                        ).also { dialog ->
                            dialog.listener = ValueHolder(
                                7,
                                fragment,
                                dialog,
                            )
                        }.show()
                    }
                }
            }
            Unit
        }

        6 -> {
            // The callback runs later on the background executor, and invoke returns Unit at once
            // without waiting for it.
            AppExecutors.background.execute(
                CallbackRunnable(
                    1,
                    p1 as () -> Unit,
                ),
            )
            Unit
        }

        7 -> {
            // Unknown characters map to a set holding only themselves, and characters below the
            // cutoff skip the table lookup entirely.
            val character = p1 as Char
            // Characters below the CJK radicals block have no variants
            if (character < '\u2e80') {
                setOf(character)
            } else {
                ResourceReader.tables.value.variantsByChar[character] ?: setOf(character)
            }
        }

        8 -> {
            val character = p1 as Char
            // Uses the same cutoff as index 7 and returns the canonical form, or the character
            // itself when the table has no entry.
            if (character < '\u2e80') {
                character
            } else {
                ResourceReader.tables.value.canonicalByChar[character] ?: character
            }
        }

        9 -> {
            (receiver as AuthSessionManager).awaitSession(p1 as Continuation<*>)
        }

        10 -> {
            (receiver as ProductActivityNavigator).let { navigator ->
                val context = navigator.context
                val trimmed = p1 as String
                // Blank strings do nothing.
                if (!trimmed.isBlank()) {
                    // handled is true when the link has been dealt with here: content links take
                    // the result of PublicContentLinks.open, EXTERNAL links open in the browser,
                    // and BLOCKED links count as handled without any action.
                    val handled =
                        if (com.bumptech.glide.PublicContentLinks.isContentLink(trimmed)) {
                            com.bumptech.glide.PublicContentLinks.open(context, trimmed, "product_description")
                        } else {
                            when (UrlPolicy.classify(trimmed)) {
                                LinkType.INTERNAL -> {
                                    false
                                }

                                LinkType.EXTERNAL -> {
                                    openInBrowser(context, trimmed)
                                    true
                                }

                                LinkType.BLOCKED -> {
                                    true
                                }
                            }
                        }
                    // Only unhandled links on a trusted host reach the web view, so a BLOCKED or
                    // externally opened link never does.
                    if (!handled && UrlPolicy.isTrustedHost(trimmed)) {
                        TaskDispatcher.openWebView(context, trimmed, null, 12)
                    }
                }
            }
            Unit
        }

        11 -> {
            // Any Number is accepted and converted with toLong, so a Double such as 1500.9 becomes
            // 1500.
            SdkInitializer.isInitializedSince(
                sinceMs = (p1 as Number).toLong(),
            )
        }

        12 -> {
            (receiver as ContentRepository).loadBook(
                bookId = (p1 as String),
            )
        }

        // A non-null result of another type throws ClassCastException.
        13 -> {
            (receiver as Registry).resolve(p1) as DecimalFraction
        }

        // Reads entries directly with the raw argument and never calls resolve.
        14 -> {
            (receiver as Registry).entries[p1]
        }

        15 -> {
            (receiver as Predicate2).test(p1)
        }

        // Ignores both the receiver and the argument.
        16 -> {
            true
        }

        // Always throws, whatever the input.
        17 -> {
            throw NullPointerException()
        }

        // A null result passes through the Int? cast, but a non-null value of another type throws.
        18 -> {
            (receiver as Registry).resolve(p1) as Int?
        }

        19 -> {
            (receiver as Registry).resolve(p1) as Int?
        }

        20 -> {
            (receiver as PackageManagerHolder).let { holder ->
                CredentialBundles.getSigningCertificates(
                    context = holder.context,
                    packageName = (p1 as String),
                )
                    .map { cert ->
                        val digest = MessageDigest.getInstance("SHA-256")
                        // Each certificate gets its own MessageDigest, so no digest state carries
                        // over between certificates. toSet then collapses identical hashes.
                        digest.digest(cert)
                    }
                    .map { bytes ->
                        bytes.toHex()
                    }
                    .let { hexValues ->
                        hexValues.toSet()
                    }
            }
        }

        // A null package name is passed to authorize as an empty string.
        21 -> {
            (receiver as CallerVerifier).authorize(
                (p1 as String?) ?: "",
                false,
            )
        }

        22 -> {
            SsoSignActivity.performSignIn(
                receiver as SsoSignActivity,
                p1 as Continuation<*>,
            )
        }

        23 -> {
            (receiver as LoginEntryActivity).let { activity ->
                val result = p1 as LoginResult
                // Login commits only when authResult is non-null, reports success and has a
                // non-empty token. Any other combination takes the error path.
                val sessionResult = result.authResult
                val loginSession = sessionResult?.sessionToken
                if (sessionResult != null &&
                    sessionResult.isSucceeded() &&
                    !loginSession.isNullOrEmpty()
                ) {
                    val expireAt = result.expireAt
                    val userInfo = result.userInfo
                    val controller =
                        activity.secondaryLazy.value as SessionLoginController
                    // The token, expiry and user info all come from the same LoginResult.
                    controller.commitToken(loginSession, expireAt, userInfo)
                } else {
                    val reason =
                        LoginEntryComposables.mapGoogleError(
                            result.status,
                            result.authResult,
                        )
                    val toastRes =
                        LoginEntryComposables.errorMessageRes(reason)
                    // Failures whose reason maps to no message resource show nothing.
                    if (toastRes != null) {
                        ToastUtils.showShortToast(toastRes)
                    }
                }
            }
            Unit
        }

        24 -> {
            // Indices 24 and 25 build the same "card" test id; index 26 differs only in using the
            // "delete" role.
            TestIdUtils.buildItemTestId(
                screen = "login_entry",
                id = (p1 as String),
                role = "card",
            )
        }

        25 -> {
            TestIdUtils.buildItemTestId(
                screen = "login_entry",
                id = (p1 as String),
                role = "card",
            )
        }

        26 -> {
            TestIdUtils.buildItemTestId(
                screen = "login_entry",
                id = (p1 as String),
                role = "delete",
            )
        }

        27 -> {
            DrmArtifactLookup.findArtifactId(
                ref = (p1 as UserResourceRef),
                mode = null,
            )
        }

        28 -> {
            val outcome = p1 as DrmRevocationOutcome
            val deps = receiver as DrmDependencies
            val reason = outcome.reason
            val resourceRef = outcome.resource
            val removedPath = outcome.removedPath
            // The removed copy counts only when removedPath is non-empty. With reason
            // ARTIFACT_RETIRED and path "/x", both b_copy_removed and b_redownload are true; with
            // a null path, both are false and no task is scheduled.
            val copyRemoved = !removedPath.isNullOrEmpty()
            val retired = reason == DiagnosticReason.ARTIFACT_RETIRED
            // Reporting failures must not prevent the follow-up task
            runCatching {
                // Each report gets a fresh random operationId. Because the report runs inside
                // runCatching, an exception from fileCache is swallowed.
                deps.fileCache.invoke(
                    DiagnosticContext(
                        operationId = UUID.randomUUID().toString(),
                        bookId = resourceRef.bookId,
                        mediaType = resourceRef.mediaType,
                        surface = "drm_revocation",
                        bookUiVersion = resourceRef.version,
                    ),
                    mapOf(
                        "e_event" to "revoked",
                        "e_close_reason" to reason.getDiagnosticValue(),
                        "n_errno" to outcome.errno,
                        "b_license_renewal" to !resourceRef.licenseRenewal.isNullOrEmpty(),
                        "b_copy_removed" to copyRemoved,
                        "b_redownload" to (copyRemoved && retired),
                    ),
                )
            }
            // requireNotNull cannot fail here, since copyRemoved already proved the local
            // removedPath non-empty.
            if (copyRemoved) {
                deps.scheduleTask.invoke(
                    DrmTask(deps, resourceRef, retired, requireNotNull(removedPath)),
                )
            }
            Unit
        }

        else -> {
            (receiver as SessionManager).lazyValue.value.post(
                TtsTimeUpdater(
                    (p1 as Number).toLong(),
                ),
            )
            Unit
        }
    }
}
