package app.sync3

import android.view.KeyCharacterMap
import android.view.KeyEvent
import com.pelnetec.talnenia.tools.download.DownloadRegistry
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import com.pelnetec.talnenia.ui.reader.readium.KeyCommandAction
import java.net.Proxy
import java.util.concurrent.TimeUnit
import account.RegisterViewModel
import app.TimeFormatter
import common.EditBuffer
import declarations.DeclarationNode
import declarations.DeclarationResolver
import durations.DurationChecks
import androidx.compose.ui.text.input.CommitTextCommand
import engine.HttpEngine
import errors.ServerErrors
import events.ScanIntent
import geometry.PackedOffset
import gestures.PointerTask
import http.HttpClientBuilder
import http.HttpClientCore
import keys.KeyEventBox
import keys.KeyEvents
import locals.Locals
import locals.ScrollReceiver
import lookups.LevelLookup
import matching.TypeMatcher
import members.ClassMemberTable
import members.MemberSlot
import mutability.MutabilityKind
import mutability.MutabilityMark
import names.SimpleName
import network.ApiStatus
import nodes.LocalAccess
import notifications.ChangeEvent
import observers.ObserverHub
import parsers.LabelParser
import parsers.TokenParser
import parsing.NameParser
import pointer.OffsetAction
import pointer.PointerNode
import qualifiers.CheckLevel
import qualifiers.MutabilityAnnotations
import qualifiers.QualifierResolver
import register.RegisterErrors
import register.RegisterResult
import scan.ScanStatus
import scan.ScanUiState
import scan.ScanViewModel
import scopes.DeclaredMembers
import status.StatusCenter
import status.StatusUpdate
import storage.ChangeObserver
import storage.StorageOwner
import syntax.SyntaxNode
import tasks.JobHandle
import textinput.TextKeyHandler
import timeouts.TimeoutSettings
import ui.toast.ToastUtils as Toasts
import tracking.TrackingHook
import typecheck.TypeChecker
import types.TypeRef

/**
 * when (kind) branches of ReferenceDispatcher.invoke (every kind but 0 and 4, and the else branch
 * for ChangeObserver) that nothing in the app builds; moved out unchanged: they need classes that
 * exist nowhere (app.AppCoroutines.reportError, register.*, network.ApiStatus, keys.*, declarations.*,
 * qualifiers.*, parsers.*, storage.ChangeObserver ...) and copies of kotlin-reflect/Compose internals.
 */
private class ReferenceDispatcherPending(private val receiver: Any?, private val kind: Int) {
    fun invoke(p1: Any?): Any? {
        var handled = true
        var result: Any? = null
        when (kind) {
            1 -> {
                AppCoroutines.reportError(p1 as Throwable)
                return Unit
            }
            2 -> {
                val registerResult = p1 as RegisterResult
                val activity = this.receiver as RegisterEntryActivity
                val response = registerResult.response
                if (response != null) {
                    val token = response.token
                    // Registration completes only for a successful response with a non-empty
                    // token. Anything else falls through to the error lookup.
                    if (response.isSuccess() && token != null && token.length != 0) {
                        (activity.viewModelLazy.value as RegisterViewModel).completeRegistration(token, registerResult.account, registerResult.credential)
                        return Unit
                    }
                }
                val message = RegisterErrors.messageFor(RegisterErrors.errorFor(registerResult.code, response))
                // No toast is shown when the error maps to no message.
                if (message != null) {
                    Toasts.show(message.toInt())
                }
                return Unit
            }
            3 -> {
                val status = p1 as ApiStatus
                val code = status.code
                // Both 0 and 200 count as success and yield null. Any other code becomes a server
                // error carrying the message.
                if (code != 0 && code != 200) {
                    result = ServerErrors.fromCode(code, status.message)
                }
                return result
            }
            5 -> {
                val scannedCode = p1 as String
                val viewModel = this.receiver as ScanViewModel
                // Scans arriving while the state is not IDLE are dropped.
                if ((viewModel.uiState.value as ScanUiState).status == ScanStatus.IDLE) {
                    viewModel.dispatch(ScanIntent(scannedCode, 16))
                }
                return Unit
            }
            6 -> {
                val event: KeyEvent = (p1 as KeyEventBox).nativeEvent
                val handler = this.receiver as TextKeyHandler
                val selectionMemory = handler.selectionMemory
                val editable = handler.editable
                val commit: CommitTextCommand?
                if (event.action == 0 && !Character.isISOControl(event.unicodeChar)) {
                    val combiner = handler.deadKeys
                    val unicodeChar = event.unicodeChar
                    val codePoint: Int?
                    if ((Int.MIN_VALUE and unicodeChar) != 0) {
                        // a dead key is remembered and combined with the next character
                        combiner.deadChar = unicodeChar and 0x7fffffff
                        codePoint = null
                    } else {
                        val lastDeadChar = combiner.deadChar
                        if (lastDeadChar != null) {
                            combiner.deadChar = null
                            val deadChar = KeyCharacterMap.getDeadChar(lastDeadChar, unicodeChar)
                            // getDeadChar returns 0 when the two characters do not combine. In
                            // that case the plain character is typed and the accent is dropped.
                            val combined: Int? = if (deadChar == 0) null else deadChar
                            codePoint = combined ?: unicodeChar
                        } else {
                            codePoint = unicodeChar
                        }
                    }
                    if (codePoint != null) {
                        val text = StringBuilder().appendCodePoint(codePoint).toString()
                        commit = CommitTextCommand(text, 1)
                    } else {
                        commit = null
                    }
                } else {
                    commit = null
                }
                if (commit != null) {
                    // In a read-only field, typed text is reported as unhandled.
                    if (editable) {
                        handler.applyCommands(listOf(commit))
                        selectionMemory.cachedX = null
                    } else {
                        handled = false
                    }
                } else if (KeyEvents.typeOf(event) == 2) {
                    val command = handler.keyMapping.map(event)
                    // Commands that edit text run only when the field is editable. Other commands
                    // run either way.
                    if (command != null && (!command.editsText || editable)) {
                        // Starts true. The action may clear it to report the key as unhandled.
                        val keepHandled = kotlin.jvm.internal.w_2()
                        keepHandled.a = true
                        val action = KeyCommandAction(command, handler, keepHandled, 28)
                        val value = handler.value
                        val buffer = EditBuffer(value, handler.offsetMapping, handler.textState.layoutResult(), selectionMemory)
                        action.invoke(buffer)
                        val sameSelection = buffer.selection == value.selection
                        val newText = buffer.text
                        // onValueChange fires only when the text or the selection actually
                        // changed.
                        if (!sameSelection || newText != value.text) {
                            handler.onValueChange.invoke(value.copy(newText, buffer.selection))
                        }
                        val undoTracker = handler.undoTracker
                        if (undoTracker != null) {
                            undoTracker.forceSnapshot = true
                        }
                        handled = keepHandled.a
                    } else {
                        handled = false
                    }
                } else {
                    handled = false
                }
                return handled
            }
            7 -> {
                val timeouts = p1 as TimeoutSettings?
                val config = (this.receiver as HttpEngine).config
                val builder = (HttpEngine.sharedClient.value as HttpClientCore).toBuilder()
                // The hook is set before the configure block runs, so that block can replace it.
                builder.dispatcher = TrackingHook(28)
                (config.configure as Function1<HttpClientBuilder, Any?>).invoke(builder)
                // The configured proxy is applied after the configure block and overrides any
                // proxy that block set.
                val proxy = config.proxy as Proxy?
                if (proxy != null) {
                    // a changed proxy invalidates the cached routes
                    if (proxy != builder.proxy) {
                        builder.routeCache = null
                    }
                    builder.proxy = proxy
                }
                if (timeouts != null) {
                    val connectTimeout = timeouts.connectTimeoutMillis
                    val fallback = 0L
                    if (connectTimeout != null) {
                        val millis = connectTimeout.toLong()
                        // Long.MAX_VALUE is passed as 0 rather than as a huge duration. Other
                        // values are used as milliseconds.
                        builder.connectTimeout(if (millis == Long.MAX_VALUE) 0L else millis, TimeUnit.MILLISECONDS)
                    }
                    val socketTimeout = timeouts.socketTimeoutMillis
                    if (socketTimeout != null) {
                        val millis = socketTimeout.toLong()
                        val readMillis = if (millis == Long.MAX_VALUE) 0L else millis
                        val unit = TimeUnit.MILLISECONDS
                        builder.readTimeout(readMillis, unit)
                        // The socket timeout sets both the read and the write timeout, with the
                        // same MAX_VALUE-to-0 mapping.
                        builder.writeTimeoutMillis = DurationChecks.toMillis(if (millis != Long.MAX_VALUE) millis else fallback, unit)
                    }
                }
                // Each call builds a new client. The shared client itself is not replaced.
                return HttpClientCore(builder)
            }
            8 -> {
                val resolver = this.receiver as QualifierResolver
                val qualifiedName = QualifierResolver.nameOf(p1 as Any)
                // Names in neither list yield null, and so do names whose level is ignore or
                // warning.
                if (qualifiedName != null) {
                    val mutability: MutabilityKind
                    if (MutabilityAnnotations.readOnlyNames.contains(qualifiedName)) {
                        mutability = MutabilityKind.READ_ONLY
                    } else {
                        if (!MutabilityAnnotations.mutableNames.contains(qualifiedName)) {
                            return result
                        }
                        mutability = MutabilityKind.MUTABLE
                    }
                    val level = (resolver.javaSettings.levelLookup as LevelLookup).invoke(qualifiedName) as CheckLevel
                    if (!level.isIgnore && !level.isWarning) {
                        result = MutabilityMark(mutability, level.isWarning)
                    }
                }
                return result
            }
            9 -> {
                return (this.receiver as TypeChecker).context.resolve(p1 as TypeRef)
            }
            10 -> {
                return (this.receiver as TypeChecker).context.resolve(p1 as TypeRef)
            }
            11 -> {
                return TimeFormatter.format((p1 as Number).toLong())
            }
            12 -> {
                StatusCenter.publish(p1 as StatusUpdate)
                val listener = StatusCenter.listener
                if (listener != null) {
                    listener.refresh()
                }
                return Unit
            }
            13 -> {
                return (this.receiver as DeclaredMembers).functions(p1 as SimpleName)
            }
            14 -> {
                return (this.receiver as DeclaredMembers).variables(p1 as SimpleName)
            }
            15 -> {
                return NameParser.parse(p1 as String)
            }
            16 -> {
                (this.receiver as JobHandle).cancelWith(p1 as Throwable?)
                return Unit
            }
            17 -> {
                return (this.receiver as ClassMemberTable).lookup(p1 as SimpleName)
            }
            18 -> {
                return MemberSlot(this.receiver as ClassMemberTable, p1 as DeclarationNode)
            }
            19 -> {
                val position = (p1 as PackedOffset).packed
                val node = this.receiver as PointerNode
                // Without a scroll receiver in scope, the pointer offset is ignored.
                val scrollReceiver = LocalAccess.current(node, Locals.scrollReceiver) as ScrollReceiver?
                if (scrollReceiver != null) {
                    val onOffset = OffsetAction(node, position)
                    Launcher.start(node.coroutineScope(), null, null, PointerTask(node, position, scrollReceiver, onOffset, null), 3)
                }
                return Unit
            }
            20 -> {
                (this.receiver as ObserverHub).registry.add(p1 as Function1<Any?, Any?>)
                return Unit
            }
            21 -> {
                return (this.receiver as DeclarationResolver).resolve(p1 as SyntaxNode)
            }
            22 -> {
                return (this.receiver as TypeMatcher).context.resolve(p1 as TypeRef)
            }
            23 -> {
                return (this.receiver as TypeMatcher).context.resolve(p1 as TypeRef)
            }
            24 -> {
                return TokenParser.parse(p1 as String)
            }
            25 -> {
                return LabelParser.parse(p1 as String)
            }
            else -> {
                val observer = this.receiver as ChangeObserver
                // If the owner reference is empty, no event is emitted.
                val storageOwner = observer.ownerRef.get() as StorageOwner?
                if (storageOwner != null) {
                    val snapshot = storageOwner.snapshot()
                    // The event carries the snapshot's version and the download tasks in map
                    // insertion order.
                    snapshot.events.emit(
                        ChangeEvent(
                            snapshot.version,
                            ((snapshot.state.downloads as DownloadRegistry).tasks as LinkedHashMap<*, *>).values
                        )
                    )
                }
                return Unit
            }
        }
    }
}
