package app.holder

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Build
import android.util.SparseArray
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.inputmethod.ExtractedText
import androidx.core.view.KeyEventDispatcher
import androidx.core.view.ViewCompat
import androidx.navigation.NavDestination
import builtins.BuiltInNames
import builtins.BuiltInTypes
import coroutine.CallContextElement
import callcontext.CallContexts
import com.pelnetec.talnenia.R
import decoding.CharsetFunction
import decoding.ErrorFunction
import descriptors.ClassSymbol
import descriptors.ConstructorSymbol
import descriptors.FunctionSymbol
import descriptors.MemberSymbol
import descriptors.PackageSymbol
import engines.CallEngine
import factories.DescriptorTypeFactory
import input.SelectionState
import io.github.zentelin.krdb.dynamic.DynamicMutableRealmObject
import java.lang.ref.WeakReference
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.ArrayList
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.withContext
import lookup.LookupRecorder
import lookup.LookupSource
import mapping.JvmTypeMapping
import names.SymbolName
import parsing.TextFunction
import realmdynamic.DynamicObjectBase
import realminternal.RealmIdImpl
import realminternal.RealmKeyImpl
import realminternal.RealmValueImpl
import realmobjects.RealmObjectBase
import realmtypes.RealmIdType
import realmtypes.RealmKeyType
import realmtypes.RealmObjectType
import realmtypes.RealmValueType
import requests.RequestData
import results.ResultFailure
import results.ResultSuccess
import results.ResultValue
import selection.TextSelectionHolder
import signatures.SignatureBuilder
import symbolimpl.AccessorSymbol
import symbolimpl.NamedSymbol
import symbolimpl.PackageSymbolImpl
import symbolimpl.SimpleFunctionSymbol
import symbolimpl.VariableSymbol
import symbolutils.SymbolUtils
import t4.u0_2
import textrange.TextRanges
import transforms.ByteFunction
import typemodes.MappingMode
import types.TypeFlags
import util.AppUtils

/**
 * Members of WebViewUtils that nothing in the app calls; moved out unchanged: they need classes that
 * exist nowhere (descriptors.*, symbolimpl.*, results.*, engines.*, realm*, lookup.*, input.SelectionState,
 * selection.TextSelectionHolder) or library internals (kotlin-reflect and Kotlin compiler lookups,
 * kotlinx.coroutines internals, androidx.core key-event dispatch, Realm, Navigation).
 */
private object WebViewUtilsPending {
    @JvmStatic
    fun toExtractedText(x: SelectionState) = ExtractedText().apply {
        text = x.content.text
        startOffset = 0
        // -1 marks the whole text as replaced rather than a changed range.
        partialStartOffset = -1
        partialEndOffset = x.content.text.length
        selectionStart = TextRanges.start(x.selection)
        selectionEnd = TextRanges.end(x.selection)
        // Text without a newline is reported as single-line.
        flags = if ('\n' !in x.content.text) ExtractedText.FLAG_SINGLE_LINE else 0
    }

    /**
     * Runs the engine call in its own call context, whose job is cancelled together with the caller's job.
     */
    @JvmStatic
    @OptIn(InternalCoroutinesApi::class)
    suspend fun executeWithinCallContext(engine: CallEngine, request: RequestData): Any? {
        // The call job is a child of the request's execution job, so cancelling that job also
        // cancels the call.
        val callJob = Job(request.executionJob)
        val callContext = engine.context + callJob + CallContexts.callCoroutine
        val userJob = currentCoroutineContext()[Job]
        if (userJob != null) {
            // onCancelling makes the call job cancel as soon as the caller starts cancelling, not
            // once it has finished. invokeImmediately runs the handler at once if the caller is
            // already cancelled.
            val cleanupHandle = userJob.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
                if (cause != null) callJob.cancel()
            }
            // The handler sits on the caller's job, which may outlive this call, so it is disposed
            // once the call job completes.
            callJob.invokeOnCompletion { cleanupHandle.dispose() }
        }
        return engine.async(callContext + CallContextElement(callContext)) {
            engine.execute(request)
        }.await()
    }

    /**
     * Builds the JVM descriptor of [function]; bit 0 of [flags] appends the return type, bit 1 the name.
     */
    @JvmStatic
    fun computeJvmDescriptor(function: FunctionSymbol, flags: Int): String {
        // flags = 3 gives name plus return type. For example, a fun foo(x: Int): Unit gives
        // "foo(I)V".
        val withReturnType = (flags and 1) != 0
        val withName = (flags and 2) != 0
        val builder = StringBuilder()
        if (withName) {
            val name = if (function is ConstructorSymbol) {
                "<init>"
            } else {
                (function as NamedSymbol).getName().asString()
            }
            builder.append(name)
        }
        builder.append("(")
        // An extension receiver is encoded as the first parameter.
        val receiver = function.extensionReceiver()
        val factory = DescriptorTypeFactory.INSTANCE
        if (receiver != null) {
            builder.append(JvmTypeMapping.mapType(receiver.getType(), MappingMode.DEFAULT, factory))
        }
        for (parameter in function.valueParameters()) {
            val type = (parameter as VariableSymbol).getType()
            builder.append(JvmTypeMapping.mapType(type, MappingMode.DEFAULT, factory))
        }
        builder.append(")")
        if (withReturnType) {
            if (function !is ConstructorSymbol) {
                val returnType = function.getReturnType()!!
                if (BuiltInTypes.isConstructedFrom(returnType, BuiltInNames.unit)) {
                    // Unit maps to V only when it is non-null and the function is not an accessor.
                    // Otherwise the boxed mapped type is used.
                    if (!TypeFlags.isNullable(function.getReturnType()!!) && function !is AccessorSymbol) {
                        builder.append("V")
                    } else {
                        builder.append(JvmTypeMapping.mapType(function.getReturnType()!!, MappingMode.DEFAULT, factory))
                    }
                } else {
                    builder.append(JvmTypeMapping.mapType(function.getReturnType()!!, MappingMode.DEFAULT, factory))
                }
            } else {
                // Constructors always return V.
                builder.append("V")
            }
        }
        return builder.toString()
    }

    @JvmStatic
    fun MemberSymbol.computeJvmSignature(): String? {
        // Null for local members, for owners that are not classes or have special names, and for
        // anything whose original is not a simple function.
        if (!SymbolUtils.isLocal(this)) {
            val owner = containingDeclaration() as? ClassSymbol
            if (owner != null && !owner.getName().isSpecial) {
                val function = original() as? SimpleFunctionSymbol
                if (function != null) {
                    return SignatureBuilder.signature(owner, computeJvmDescriptor(function, 3))
                }
            }
        }
        return null
    }

    @JvmStatic
    suspend fun parseJsonObject(bytes: ByteArray): ResultValue {
        val decoded = decodeText(bytes)
        // A decoding failure is passed on unchanged and parsing is skipped.
        when (decoded) {
            is ResultSuccess -> {}
            is ResultFailure -> return ResultFailure(decoded.error)
            else -> throw NoWhenBranchMatchedException()
        }
        val text = decoded.value as String
        val parse = TextFunction(text, 20)
        val onError = ErrorFunction(2)
        // Parsing runs on Dispatchers.Default, and any exception becomes a ResultFailure rather
        // than propagating.
        return withContext(Dispatchers.Default) {
            try {
                ResultSuccess(parse.invoke(bytes))
            } catch (e: Exception) {
                ResultFailure(onError.invoke(e))
            }
        }
    }

    @JvmStatic
    suspend fun parseJsonModel(bytes: ByteArray): ResultValue {
        val parsed = parseJsonObject(bytes)
        when (parsed) {
            is ResultSuccess -> {}
            is ResultFailure -> return ResultFailure(parsed.error)
            else -> throw NoWhenBranchMatchedException()
        }
        val json = parsed.value as JSONObject
        val parse = com.stripe.android.core.model.parsers.a_2(json, 2)
        val onError = ErrorFunction(1)
        return withContext(Dispatchers.Default) {
            try {
                ResultSuccess(parse.invoke(json))
            } catch (e: Exception) {
                ResultFailure(onError.invoke(e))
            }
        }
    }

    @JvmStatic
    suspend fun decodeText(bytes: ByteArray): ResultValue {
        // Input is always decoded as UTF-8.
        val charset = Charsets.UTF_8
        val decode = CharsetFunction(charset, 0)
        val onError = CharsetFunction(charset, 1)
        return withContext(Dispatchers.Default) {
            try {
                ResultSuccess(decode.invoke(bytes))
            } catch (e: Exception) {
                ResultFailure(onError.invoke(e))
            }
        }
    }

    @JvmStatic
    suspend fun transformBytes(bytes: ByteArray): ResultValue {
        val transform = ByteFunction(29)
        val onError = ErrorFunction(0)
        return withContext(Dispatchers.Default) {
            try {
                ResultSuccess(transform.invoke(bytes))
            } catch (e: Exception) {
                ResultFailure(onError.invoke(e))
            }
        }
    }

    @JvmStatic
    fun dispatchKeyEventCompat(
        w: KeyEventDispatcher.Component?,
        v: View?,
        callback: Window.Callback?,
        event: KeyEvent
    ): Boolean {
        if (w == null) return false
        // From API 28 the window dispatches the key itself. The manual routing below only runs on
        // older versions.
        if (Build.VERSION.SDK_INT >= 28) {
            return w.superDispatchKeyEvent(event)
        }

        if (callback is Activity) {
            // The activity hears of user interaction before any handler sees the key, whether or
            // not it is consumed.
            callback.onUserInteraction()

            val win = callback.window
            if (win.hasFeature(Window.FEATURE_ACTION_BAR)) {
                val actionBar = callback.actionBar
                if (event.keyCode == KeyEvent.KEYCODE_MENU && actionBar != null) {
                    // The reflective lookup runs only once. A missing method is remembered as
                    // null, so it is not retried on every key press.
                    if (!methodLookupDone) {
                        try {
                            onMenuKeyEventMethod = actionBar.javaClass
                                .getMethod("onMenuKeyEvent", KeyEvent::class.java)
                        } catch (e: NoSuchMethodException) {
                        }
                        methodLookupDone = true
                    }
                    var handled = false
                    if (onMenuKeyEventMethod != null) {
                        try {
                            onMenuKeyEventMethod?.invoke(actionBar, event)?.let { handled = it as Boolean }
                        } catch (ignored: IllegalAccessException) {
                        } catch (ignored: InvocationTargetException) {
                        }
                    }
                    if (handled) {
                        return true
                    }
                }
            }

            if (win.superDispatchKeyEvent(event)) {
                return true
            } else {
                val decor = win.decorView
                if (ViewCompat.dispatchUnhandledKeyEventBeforeHierarchy(decor, event)) {
                    return true
                }
            }
            // Only reached when neither the window nor the unhandled-key listeners took the key.
            return event.dispatch(callback, win.decorView?.keyDispatcherState, callback)
        } else if (callback is Dialog) {
            // Dialog keeps its key listener in a private field and has no getter.
            if (!listenerLookupDone) {
                try {
                    onKeyListenerField = Dialog::class.java.getDeclaredField("mOnKeyListener")
                    onKeyListenerField?.isAccessible = true
                } catch (ignored: NoSuchFieldException) {
                }
                listenerLookupDone = true
            }
            var listener: DialogInterface.OnKeyListener? = null
            if (onKeyListenerField != null) {
                try {
                    listener = onKeyListenerField?.get(callback) as DialogInterface.OnKeyListener?
                } catch (ignored: IllegalAccessException) {
                }
            }
            if (listener != null && listener.onKey(callback, event.keyCode, event)) {
                return true
            }
            val win = callback.window!!
            if (win.superDispatchKeyEvent(event)) {
                return true
            } else {
                val decor = win.decorView
                if (ViewCompat.dispatchUnhandledKeyEventBeforeHierarchy(decor, event)) {
                    return true
                }
            }
            return event.dispatch(callback, win.decorView?.keyDispatcherState, callback)
        }

        if (v != null && ViewCompat.dispatchUnhandledKeyEventBeforeHierarchy(v, event)) {
            return true
        }

        return w.superDispatchKeyEvent(event)
    }

    @JvmField
    var methodLookupDone: Boolean = false

    @JvmField
    var onMenuKeyEventMethod: Method? = null

    @JvmField
    var listenerLookupDone: Boolean = false

    @JvmField
    var onKeyListenerField: Field? = null

    @JvmStatic
    fun dispatchUnhandledKeyEvent(winDecor: View, event: KeyEvent): Boolean {
        // On API 28 and above nothing is tracked here and the result is always false.
        if (Build.VERSION.SDK_INT < 28) {
            var tag = winDecor.getTag(R.id.tag_unhandled_key_event_manager) as u0_2?
            if (tag == null) {
                tag = u0_2()
                tag.a = null
                tag.b = null
                tag.c = null
                winDecor.setTag(R.id.tag_unhandled_key_event_manager, tag)
            }
            val lastEvent = tag.c
            // The same event object can arrive more than once in one dispatch. Only its first
            // arrival is processed.
            if (lastEvent == null || lastEvent.get() !== event) {
                // Remember the event so it is handled only once per dispatch
                tag.c = WeakReference(event)

                if (tag.b == null) {
                    tag.b = SparseArray()
                }
                val handlers = tag.b!!
                var handler: WeakReference<*>? = null
                // On key up, take the view captured for this key code out of the map
                if (event.action == KeyEvent.ACTION_UP) {
                    val idx = handlers.indexOfKey(event.keyCode)
                    if (idx >= 0) {
                        handler = handlers.valueAt(idx) as WeakReference<*>?
                        handlers.removeAt(idx)
                    }
                }
                if (handler == null) {
                    handler = handlers.get(event.keyCode) as WeakReference<*>?
                }

                if (handler != null) {
                    val currentHandler = handler.get() as View?
                    if (currentHandler != null && currentHandler.isAttachedToWindow) {
                        val listeners = currentHandler.getTag(R.id.tag_unhandled_key_listeners) as ArrayList<*>?
                        if (listeners != null) {
                            val last = listeners.size - 1
                            // The newest listener is called first; one that handles the event stops the rest
                            for (i in last downTo 0) {
                                if ((listeners[i] as ViewCompat.OnUnhandledKeyEventListenerCompat).onUnhandledKeyEvent(currentHandler, event)) break
                            }
                        }
                    }
                    // True whenever a view was captured for this key code, even if it has since
                    // been collected or detached.
                    return true
                }
            }
        }
        return false
    }

    @JvmStatic
    fun getResourceNameOrId(context: TextSelectionHolder, id: Int): String {
        // Values at or below 0x00FFFFFF have a zero package byte, so they are not resource ids and
        // are printed as plain numbers. For example, 5 gives "5" and 0x7f0a0012 gives its resource
        // name.
        if (id > 0x00FFFFFF) {
            return try {
                // Throws if androidContext is null. An unknown id falls back to its decimal form.
                context.androidContext!!.resources.getResourceName(id)
            } catch (e: Resources.NotFoundException) {
                id.toString()
            }
        } else {
            return id.toString()
        }
    }

    @JvmStatic
    fun NavDestination.toLazySequence(): Sequence<NavDestination> = generateSequence(this) { it.parent }

    @JvmStatic
    fun ResultValue.getOrThrow(): Any? = when (this) {
        is ResultSuccess -> value
        is ResultFailure -> throw error as Throwable
        else -> throw NoWhenBranchMatchedException()
    }

    @JvmStatic
    @OptIn(ExperimentalCoroutinesApi::class, InternalCoroutinesApi::class)
    fun <E> CoroutineScope.produceChannel(
        capacity: Int = 0,
        block: suspend ProducerScope<E>.() -> Unit
    ): vw.w_2 {
        // Capacity 0 is a rendezvous channel. With SUSPEND, a sender waits when the buffer is full
        // instead of dropping elements.
        val channel = Channel<E>(capacity, BufferOverflow.SUSPEND)
        val context = newCoroutineContext(EmptyCoroutineContext)
        val coroutine = vw.w_2(context, channel, true, true)
        // The producer is scheduled at once, not lazily.
        CoroutineStart.DEFAULT.invoke(block, coroutine, coroutine)
        return coroutine
    }

    @JvmStatic
    fun KClass<*>.resolveRealmClass(): KClass<*> {
        if (this == RealmValueImpl::class) {
            return RealmValueType::class
        }
        if (this == RealmIdImpl::class) {
            return RealmIdType::class
        }
        // All three object base classes resolve to RealmObjectType. Any other class is returned
        // unchanged.
        if (this != RealmObjectBase::class && this != DynamicObjectBase::class
            && this != DynamicMutableRealmObject::class
        ) {
            return if (this == RealmKeyImpl::class) RealmKeyType::class else this
        }
        return RealmObjectType::class
    }

    @JvmStatic
    fun LookupRecorder.record(from: LookupSource, scopeOwner: ClassSymbol, name: SymbolName) {
        // The NONE recorder records nothing.
        if (this === LookupRecorder.NONE) {
            return
        }
        from.getLocation()
    }

    @JvmStatic
    fun LookupRecorder.record(from: LookupSource, scopeOwner: PackageSymbol, name: SymbolName) {
        val packageFqName = (scopeOwner as PackageSymbolImpl).fqName.unsafeName.value
        name.asString()
        if (this === LookupRecorder.NONE) {
            return
        }
        from.getLocation()
    }
}
