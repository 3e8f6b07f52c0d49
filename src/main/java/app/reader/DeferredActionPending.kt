package app.reader

import app.serialization.PolymorphicSerializer
import app.serialization.builders.DescriptorBuilders
import app.serialization.descriptors.ContextualDescriptor
import app.serialization.descriptors.DescriptorKind
import kotlinx.serialization.descriptors.SerialDescriptor
import app.tasks.DeferredBlock
import com.stripe.android.core.reactnative.a
import activity.ResultHost
import app.account.AccountItem
import app.account.LoginEntryUiState
import app.account.LoginEntryViewModel
import app.analytics.FailureCategory
import app.db.QueryHandle
import app.e2e.TestIdUtils
import app.entity.AuthErrorType
import app.entity.SessionAuthResult
import app.image2.ArtifactFetch
import app.integrity.IntegrityLoadFailed
import app.integrity.IntegrityMode
import app.integrity.IntegritySkipped
import app.integrity.IntegrityStatus
import app.integrity.IntegrityUnavailable
import app.integrity.failureOf
import app.model.StateBox
import app.nativebridge.NativeCall
import app.paging.PageBuffer
import app.parsing.StreamReader
import app.parsing.TextReader
import app.readium.shared.MediaTypeRef
import app.sso.SsoClient
import app.sso.SsoSessionManager
import app.store.CheckoutState
import app.tasks.TaskWindow
import app.tts2.CapsulePosition
import app.ui.sheet.SheetController
import app.tts2.TtsCapsuleView
import app.tts2.TtsVoiceGroup
import app.tts2.TtsVoiceItem
import app.tts3.VoiceDataState
import app.tts4.BaseActivity
import app.tts4.GlobalTtsOverlay
import app.tts4.SharedDefaults
import app.types.TypeEntry
import auth.AuthLogoutResponse
import com.google.android.gms.internal.play_billing.g0_2
import com.pelnetec.talnenia.base.APP
import com.pelnetec.talnenia.ui.SetPasswordActivity
import com.pelnetec.talnenia.ui.user.BookNoteDetailActivity
import direction.TextLocation
import io.github.zentelin.krdb.internal.interop.LongPointerWrapper
import io.github.zentelin.krdb.internal.interop.p0_2
import io.github.zentelin.krdb.internal.interop.realmcJNI
import kotlin.jvm.internal.n_2
import java.lang.ref.WeakReference
import java.util.ArrayList
import ui.ActionRunner
import app.tasks.TaskFactory
import app.tasks.input.DeferredStep

/** Kinds of DeferredAction that nothing in the app builds; moved out unchanged: they need Realm's native interop,
 * kotlinx-serialization and Play billing internals, or classes that exist nowhere. */
private class DeferredActionPending(val kind: Int, val target: Any?) {
    fun invoke(): Any? {
        return when (kind) {
            0 -> (target as PageBuffer).items.size
            1 -> {
                val queryPointer = ((target as QueryHandle).queryPointer as LongPointerWrapper<*>).ptr
                // Static access kept for class initialization of the interop bindings
                p0_2.a
                val results = realmcJNI.realm_query_find_all(queryPointer)
                LongPointerWrapper<Any>(results)
            }
            3 -> {
                val prefs = (target as TtsCapsuleView).preferences
                val distFromBottom = prefs.getInt("capsule_dist_from_bottom", Int.MIN_VALUE)
                val homeX = prefs.getInt("capsule_home_x", Int.MIN_VALUE)
                val homeY = prefs.getInt("capsule_home_y", Int.MIN_VALUE)
                val home = CapsulePosition(homeX, homeY, distFromBottom)
                val x = prefs.getInt("capsule_x", Int.MIN_VALUE)
                val y = prefs.getInt("capsule_y", Int.MIN_VALUE)
                // Int.MIN_VALUE marks an unset preference. The stored position never carries a
                // distance from bottom.
                val stored = CapsulePosition(x, y, Int.MIN_VALUE)
                // Fall back to the plain stored position when no home position was saved
                if ((homeX == Int.MIN_VALUE || homeY == Int.MIN_VALUE) && x != Int.MIN_VALUE && y != Int.MIN_VALUE) {
                    stored
                } else {
                    // The home position may still hold Int.MIN_VALUE fields when nothing was
                    // saved, so callers must treat that value as unset.
                    home
                }
            }
            5 -> {
                val shown = (target as SheetController).isShown
                // The flag is written only when currently shown, so repeated calls leave an
                // already hidden sheet untouched.
                if (shown.value) {
                    shown.value = false
                }
                Unit
            }
            6 -> TestIdUtils.build("tts_sheet_voice_group", (target as TtsVoiceGroup).id, "entry")
            7 -> {
                val item = target as TtsVoiceItem
                val voiceId = item.voiceId
                val selected = item.isSelected
                // Every state except NOT_INSTALLED counts as installed. "not_installed" wins over
                // selection, so a selected voice that is not installed still gets "not_installed".
                val installed = item.state != VoiceDataState.NOT_INSTALLED
                TestIdUtils.build(
                    "tts_sheet_voice",
                    voiceId,
                    if (!installed) "not_installed" else if (selected) "selected" else "available"
                )
            }
            8 -> {
                // A null checkout is accepted and changes nothing.
                val checkout = target as CheckoutState?
                if (checkout != null) {
                    checkout.isProcessing = false
                }
                Unit
            }
            9 -> {
                // An empty type list yields null instead of a MediaTypeRef.
                val first = (target as TextLocation).types.firstOrNull()
                if (first != null) MediaTypeRef(first) else null
            }
            10 -> a(target as ResultHost)
            11 -> {
                val client = target as SsoClient
                SsoSessionManager(client.source, SharedDefaults.DEFAULT)
            }
            13 -> {
                (target as SetPasswordActivity).onBackPressed()
                Unit
            }
            14 -> {
                val activity = target as BookNoteDetailActivity
                // The selection is cleared before the reload so the reloaded screen starts with no
                // note, highlight or text selected.
                activity.selectedNote = null
                activity.selectedHighlight = null
                activity.selectedText = null
                activity.reload(true)
                Unit
            }
            16 -> TaskFactory.create(target as DeferredStep)
            17 -> {
                // If the window has already been collected, nothing is dismissed.
                val window = (target as WeakReference<*>).get() as TaskWindow?
                if (window != null) {
                    window.dismiss()
                }
                Unit
            }
            18 -> "Unexpected end of input: yet to parse " + (target as StreamReader).remaining()
            19 -> {
                val reader = target as TextReader
                g0_2.q(StringBuilder("Unexpected end of input: yet to parse '"), reader.source, '\'')
            }
            20 -> {
                val action = (target as AuthLogoutResponse).pendingAction
                if (action != null) {
                    ActionRunner.run(action)
                }
                Unit
            }
            21 -> {
                val source = (target as ArtifactFetch).source
                // Sources of any other type yield null.
                val reference: n_2? = if (source is n_2) source else null
                reference?.findJavaDeclaration()
            }
            22 -> {
                val viewModel = target as LoginEntryViewModel
                viewModel.updateState(LoginEntryUiState.copyWith(viewModel.currentState(), false, null, false, 31))
                Unit
            }
            23 -> {
                // A null result, a null error list and an empty error list all end as UNKNOWN.
                // Only the first error is considered.
                val result = target as SessionAuthResult?
                var type: AuthErrorType? = null
                if (result != null) {
                    val errors = result.errors
                    if (errors != null) {
                        val first = errors.firstOrNull()
                        if (first != null) {
                            type = first.type
                        }
                    }
                }
                when (type) {
                    AuthErrorType.STORAGE -> FailureCategory.STORAGE
                    AuthErrorType.NETWORK -> FailureCategory.NETWORK
                    AuthErrorType.TIMEOUT -> FailureCategory.TIMEOUT
                    else -> FailureCategory.UNKNOWN
                }
            }
            24 -> TestIdUtils.build("login_entry", (target as AccountItem).cardId(), "avatar")
            25 -> {
                val app = target as APP
                val box = app.integrityState
                val mode = app.integrityMode
                // The check runs under the box's lock, so the native version and initializer calls
                // run at most once per cached status, and concurrent callers wait for that status.
                val status: IntegrityStatus = synchronized(box) {
                    // Debug and test-application modes never touch the box or native code and
                    // always yield IntegritySkipped.
                    if (mode != IntegrityMode.SKIPPED_DEBUG && mode != IntegrityMode.SKIPPED_TEST_APPLICATION) {
                        val cached = box.status as IntegrityStatus?
                        if (cached != null) {
                            // A result cached for another mode is not reused
                            if ((box.mode as IntegrityMode?) != mode) IntegrityUnavailable else cached
                        } else {
                            // The mode is recorded before the native calls. A failed check is then
                            // cached under this mode and is not retried by later calls with the
                            // same mode.
                            box.mode = mode
                            // UnsatisfiedLinkError and ExceptionInInitializerError are both
                            // LinkageErrors, so their clauses must stay ahead of the LinkageError
                            // clause or the failure would go unrecorded.
                            val checked: IntegrityStatus = try {
                                // The version is read before the initializer runs. A non-Number
                                // result throws ClassCastException, which maps to
                                // IntegrityUnavailable.
                                val version = ((box.versionProvider as NativeCall).invoke() as Number).toInt()
                                (box.initializer as NativeCall).invoke()
                                StateBox.evaluate(version, mode)
                            } catch (e: UnsatisfiedLinkError) {
                                box.failure = failureOf(e)
                                IntegrityLoadFailed
                            } catch (e: ExceptionInInitializerError) {
                                box.failure = failureOf(e)
                                IntegrityLoadFailed
                            } catch (e: Exception) {
                                IntegrityUnavailable
                            } catch (e: LinkageError) {
                                IntegrityUnavailable
                            }
                            // Every caught failure also reaches this line, so an unavailable or
                            // failed load is stored just like a success.
                            box.status = checked
                            checked
                        }
                    } else {
                        IntegritySkipped
                    }
                }
                status
            }
            26 -> {
                val activity = target as BaseActivity
                val step = DeferredStep(6, activity)
                GlobalTtsOverlay(activity, step)
            }
            else -> ((target as ArrayList<*>)[0] as TypeEntry).resolve()
        }
    }
}

/** Kind 28 of DeferredAction, moved out unchanged (H123): its only builder is app/serialization/PolymorphicSerializer.kt,
 * a copy of kotlinx.serialization's PolymorphicSerializer that nothing constructs; it needs that library's internal
 * descriptor builders (DescriptorBuilders, DescriptorKind, ContextualDescriptor, DeferredBlock), which exist nowhere. */
private class DeferredActionPending2(val kind: Int, val target: Any?) {
    fun invoke(): Any? {
        return when (kind) {
            28 -> {
                val serializer = target as PolymorphicSerializer
                // The open polymorphic descriptor has no element descriptors. It is then wrapped
                // with the serializer's base class.
                val descriptor = DescriptorBuilders.build(
                    "kotlinx.serialization.Polymorphic",
                    DescriptorKind.POLYMORPHIC_OPEN,
                    arrayOf<SerialDescriptor>(),
                    DeferredBlock(16, serializer)
                )
                val baseClass = serializer.baseClass
                ContextualDescriptor(descriptor, baseClass)
            }
            else -> null
        }
    }
}
