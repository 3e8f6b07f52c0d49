package app.util10

import app.holder.AppStateHolder
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import app.util8.BaseValue
import app.image2.BookAdapter
import app.image2.Book
import app.image2.ImageUtils
import app.image2.ParamSpec
import app.image2.AnchorMapBuilder
import app.sync3.SessionManager
import app.vault.SessionGuard
import app.enummap.EnumFlagEntry
import app.epub.EpubMeta
import app.epub.AuthLogoutResponse
import credential.CredentialBundles
import credential.errors.CredentialStorageException
import slots.ShelfQueryBlock
import slots.ShelfHandler
import io.sentry.ILogger
import io.sentry.SentryLevel
import java.io.File
import java.lang.reflect.AccessibleObject
import java.lang.reflect.Field
import java.lang.reflect.Member
import java.lang.reflect.Method
import java.util.ArrayList
import java.util.regex.Pattern
import kotlin.jvm.internal.q_2
import metadata.DownloadRequest
import metadata.Snapshot
import metadata.DownloadStore
import metadata.ShelfRefreshBlock
import constants.Artifact
import constants.StringValue
import proto.ProtoFlags
import proto.ProtoSet
import annotations.AnnotationSet
import annotations.AnnotationList
import annotations.AnnotationFilter
import annotations.AnnotationDefaults
import names.FqNameUnsafe
import names.RecordFactoryG
import descriptors.ClassDescriptor
import resolve.DescriptorUtils
import functions.SpecialTypes
import functions.ClassSpec
import functions.ExtensionKind
import functions.SuspendKind
import checks.DescriptionProvider
import members.FunctionMember
import scopes.TypeDesc
import scopes.CompositeTypeDesc
import scopes.EmptyTypeDesc
import scopes.WrappedTypeDesc
import listutils.ListCompaction
import params.ParameterKind
import types.ActionKind
import types.PlaceholderSpan
import types.GlobalTtsOverlay
import types.FunctionTypeFactory
import typeutils.toTypeProjection
import smartcollections.addIfNotNull
import collections.MapLookup
import builtins.AppDatabaseHolder
import builtins.BuiltinNames
import builtins.ModuleDescriptor
import typesystem.AuthErrorCode
import typesystem.DownloadListener
import typesystem.SelectTextGetter
import typesystem.ShelfComposables
import typesystem.QueueRecordFactory
import typesystem.ClassRef
import app.tts4.ErrorReporter2

/** Members of CommonUtils that nothing in the app calls; moved out unchanged: they need kotlin-reflect's and Compose's internals or classes that exist nowhere. */
private object CommonUtilsPending {
    fun containsEntry(
        i: MapLookup<Any?, Any?>,
        element: Map.Entry<*, *>,
    ): Boolean {
        // A null lookup can mean either an absent key or a key mapped to null. containsKey tells
        // the two apart.
        val value = i.get(element.key)
        return if (value != null) {
            value == element.value
        } else {
            element.value == null && i.containsKey(element.key)
        }
    }

    fun getParameterTypes2(z: ActionKind): List<ActionKind> {
        isBuiltinFunctionType(z)
        val h = getFunctionArity(z)
        if (h == 0) {
            return emptyList()
        }
        val sub = z.typeArguments().subList(0, h)
        return sub.map { it.type() }
    }

    fun getValueParameterList(z: ActionKind): List<PlaceholderSpan> {
        isBuiltinFunctionType(z)
        val s = z.typeArguments()
        val h = getFunctionArity(z)
        val i = if (isBuiltinFunctionType(z) && z.annotations.findAnnotation(AppDatabaseHolder.EXTENSION_FUNCTION_ID) != null) 1 else 0
        // Type arguments are laid out as context types (h of them), then the extension receiver if
        // present, then value parameters, with the return type last. With 2 context types, a
        // receiver and 3 parameters the size is 7, so this returns subList(3, 6).
        return s.subList(h + i, s.size - 1)
    }

    fun getAnnotatedFqName(z: ActionKind): RecordFactoryG? {
        val annotation = z.annotations.findAnnotation(AppDatabaseHolder.ANNOTATED_FQNAME_ID)
        if (annotation != null) {
            // Zero or several arguments give null, as does a non-string argument.
            val argv = annotation.arguments().values.singleOrNull() as? StringValue
            if (argv != null) {
                val value = argv.value
                // A malformed name yields null instead of throwing.
                if (value != null && RecordFactoryG.isValid(value)) {
                    return RecordFactoryG.fromString(value)
                }
            }
        }
        return null
    }

    fun getExtensionReceiverType(z: ActionKind): ActionKind? {
        isBuiltinFunctionType(z)
        return if (z.annotations.findAnnotation(AppDatabaseHolder.EXTENSION_FUNCTION_ID) != null) {
            val h = getFunctionArity(z)
            // The extension receiver sits immediately after the h context types.
            z.typeArguments()[h].type()
        } else {
            null
        }
    }

    fun getFunctionArity(z: ActionKind): Int {
        val rawExpected = z.annotations.findAnnotation(AppDatabaseHolder.CONTEXT_FUNCTION_TYPE_ID)
        if (rawExpected == null) {
            return 0
        } else {
            // getValue throws if the annotation lacks the count argument, and the cast throws if
            // the argument is not an Artifact.
            val j1 = rawExpected.arguments().getValue(BuiltinNames.PARAMETER_COUNT_VALUE)
            return (j1 as Artifact).value.toInt()
        }
    }

    fun isBuiltinFunctionType(z: ActionKind): Boolean {
        val declaration = z.typeConstructor().declaration()
        if (declaration != null) {
            val kind =
                if (declaration !is ClassDescriptor || !ModuleDescriptor.isUnderKotlinPackage(declaration)) {
                    null
                } else {
                    mapToBuiltinType(DescriptorUtils.getFqNameUnsafe(declaration))
                }
            // Both the extension and the suspend kind count as built-in function types.
            if (kind == ExtensionKind || kind == SuspendKind) {
                return true
            }
        }
        return false
    }

    fun isSuspendFunctionType(z: ActionKind): Boolean {
        val declaration = z.typeConstructor().declaration()
        val kind =
            if (declaration != null && declaration is ClassDescriptor && ModuleDescriptor.isUnderKotlinPackage(declaration)) {
                mapToBuiltinType(DescriptorUtils.getFqNameUnsafe(declaration))
            } else {
                null
            }
        return kind == SuspendKind
    }

    /**
     * The flag list parallels Snapshot.entries by index.
     */
    fun createModalityFlags(q: q_2): AppStateHolder = AppStateHolder(q, ProtoFlags.MODALITY, Snapshot.entries, Snapshot.entries.map(Snapshot::flag))

    fun createVisibilityFlags(q: q_2): AppStateHolder = AppStateHolder(q, ProtoFlags.VISIBILITY, ShelfRefreshBlock.entries, ShelfRefreshBlock.entries.map(ShelfRefreshBlock::flag))

    fun createMemberKindFlags(q: q_2) {
        val flag = ProtoFlags.MEMBER_KIND
        val entries = DownloadRequest.entries
        val flags = DownloadRequest.entries.map(DownloadRequest::flag)
    }

    fun buildProtoSetEntries(
        q: q_2,
        protoSet: ProtoSet,
    ) {
        val entries = DownloadStore.entries
        // Flags come from ordinals, so reordering DownloadStore entries changes each entry's flag
        // value.
        val flags = DownloadStore.entries.map { EnumFlagEntry(protoSet, it.ordinal) }
    }

    fun createCompositeType(
        message: String,
        types: Collection<ActionKind>,
    ): TypeDesc {
        val types = ListCompaction.toCompactList(types.map { it.shortName() })
        val singleOrEmpty =
            when (types.size) {
                0 -> EmptyTypeDesc
                1 -> types[0]
                else ->
                    CompositeTypeDesc(
                        message,
                        types.toTypedArray(),
                    )
            }
        // Only a composite of more than one type is wrapped. Empty and single results are returned
        // as they are.
        return if (types.size > 1) {
            WrappedTypeDesc(singleOrEmpty)
        } else {
            singleOrEmpty
        }
    }

    fun createFunctionType(
        h: ModuleDescriptor,
        j0: AnnotationSet,
        z: ActionKind?,
        list: List<ActionKind>,
        list1: ArrayList<ActionKind>,
        z1: ActionKind,
        isSuspend: Boolean,
    ): GlobalTtsOverlay {
        // The projections are added in the order getValueParameterList and
        // getExtensionReceiverType expect: context types, receiver, value parameters, return type.
        // The capacity is the arity plus one for the return type.
        val parameterTypes = ArrayList<PlaceholderSpan>(list1.size + list.size + (if (z == null) 0 else 1) + 1).also {
            it.addAll(list.map { param -> param.toTypeProjection() })
            it.addIfNotNull(z?.toTypeProjection())
            list1.mapIndexedTo(it) { _, param -> param.toTypeProjection() }
            it.add(z1.toTypeProjection())
        }

        // The arity counts everything except the return type. With 1 context type, a receiver and
        // 2 parameters it is 4, which selects "Function4".
        val arity = list1.size + list.size + (if (z == null) 0 else 1)

        val functionLikeType =
            (
                if (isSuspend) {
                    h.functionClass(arity)
                } else {
                    h.functionClassByName("Function$arity")
                }
            )!!

        val annotations: AnnotationSet =
            if (z != null && !j0.hasAnnotation(AppDatabaseHolder.EXTENSION_FUNCTION_ID)) {
                val filter = AnnotationFilter(
                    h,
                    AppDatabaseHolder.EXTENSION_FUNCTION_ID,
                    emptyMap()
                )
                val list = j0 + filter
                if (list.isEmpty()) AnnotationDefaults.EMPTY else AnnotationList(0, list)
            } else {
                j0
            }

        val filteredAnnotations: AnnotationSet =
            if (list.isNotEmpty() && !annotations.hasAnnotation(AppDatabaseHolder.CONTEXT_FUNCTION_TYPE_ID)) {
                val filter = AnnotationFilter(
                    h,
                    AppDatabaseHolder.CONTEXT_FUNCTION_TYPE_ID,
                    mapOf(BuiltinNames.PARAMETER_COUNT_VALUE to Artifact(list.size))
                )
                val list = annotations + filter
                if (list.isEmpty()) AnnotationDefaults.EMPTY else AnnotationList(0, list)
            } else {
                annotations
            }

        val filtered: AnnotationSet = filteredAnnotations

        return FunctionTypeFactory.create(
            FunctionTypeFactory.unwrap(filtered),
            functionLikeType,
            parameterTypes,
        )
    }

    fun mapToBuiltinType(d: FqNameUnsafe): ClassSpec? =
        if (d.isSafe && !d.isRoot) {
            SpecialTypes.lookup(d.parent().toSafe(), d.shortName().asString())?.classSpec
        } else {
            null
        }

    fun buildValueTree(d0: EpubMeta): Any? {
        val c1 = d0.children
        val e = d0.value
        // A leaf returns its raw value rather than a map.
        if (c1.isEmpty()) {
            return e
        } else {
            val i =
                c1
                    .filterIsInstance<EpubMeta>()
                    .associateBy({ it.property }, { buildValueTree(it) })

            val list =
                c1
                    .filterIsInstance<AuthLogoutResponse>()
                    .flatMap { c0 -> c0.names.map { it to c0.href.target.resolve(emptyMap(), null) } }

            // Later maps win on key collisions. Link names override child properties, and "@value"
            // overrides any child with that key.
            return i + list.toMap() + ("@value" to e)
        }
    }

    fun clearSystemConfig(s: String): String? {
        try {
            // Failures clearing the property are ignored, so the file step still runs.
            System.clearProperty(s)
        } catch (ignore: Throwable) {
        }
        var result: String? = ""
        if (BaseValue.isBlank("")) {
            val path = ".SystemConfig" + File.separator + s
            try {
                if (ImageUtils.isExternalStorageReady()) {
                    val file =
                        File(Environment.getExternalStorageDirectory().absolutePath, path)
                    if (file.exists()) {
                        file.delete()
                        // Once the file exists, the call returns the non-null result whether or
                        // not delete() succeeded.
                        return result
                    }
                }
            } catch (ignores: Exception) {
            }
            // Null means the storage was not ready, the file was absent, or access threw.
            result = null
        }
        return result
    }

    /** Reads the delegate of [property] through its backing field or static accessor method. */
    fun getDelegateValue(
        property: ParamSpec,
        member: Member?,
    ): Any? =
        try {
            val receiver1: Any? = null
            val receiver2: Any? = null
            if ((receiver1 === Book.EXTENSION_DELEGATE_MARKER || receiver2 === Book.EXTENSION_DELEGATE_MARKER) &&
                !property.parameters.any { it.kind == ParameterKind.EXTENSION_RECEIVER }
            ) {
                throw RuntimeException(
                    "'$property' is not an extension property and thus getExtensionDelegate() is not going to work, use getDelegate() instead",
                )
            }
            // The marker is never passed on as a receiver. It is replaced by null.
            val realReceiver1 =
                (if (ImageUtils.isBound(property)) ImageUtils.getBoundReceiver(property) else receiver1)
                    .takeIf { it !== Book.EXTENSION_DELEGATE_MARKER }
            ImageUtils.isBound(property)
            (member as? AccessibleObject)?.isAccessible = ImageUtils.isAccessible(property)
            when (member) {
                null -> null
                is Field -> member.get(realReceiver1)
                is Method ->
                    when (member.parameterTypes.size) {
                        0 -> member.invoke(null)
                        // A null receiver is replaced by BookAdapter.defaultPrimitiveValue for the
                        // parameter type, because Method.invoke rejects null for a primitive
                        // parameter.
                        1 -> member.invoke(null, realReceiver1 ?: BookAdapter.defaultPrimitiveValue(member.parameterTypes[0]))
                        2 -> member.invoke(null, realReceiver1, receiver2 ?: BookAdapter.defaultPrimitiveValue(member.parameterTypes[1]))
                        else -> throw AssertionError("delegate method $member should take 0, 1, or 2 parameters")
                    }
                else -> throw AssertionError("delegate field/method $member neither field nor method")
            }
        } catch (e: IllegalAccessException) {
            throw CredentialStorageException(
                "Cannot obtain the delegate of a non-accessible property. Use \"isAccessible = true\" to make the property accessible",
                e,
            )
        }

    fun hasKnownSignature(property: ParamSpec): Boolean = AnchorMapBuilder.isKnownSignature(property.signature)

    /** Closes groups of [writer] until [index] lies inside the current parent group, moving [handler] up past nodes. */
    fun closeGroupsUntil(
        writer: ShelfQueryBlock,
        handler: ShelfHandler<*>,
        index: Int,
    ) {
        while (true) {
            val parent = writer.parent
            // The loop stops once index lies strictly inside the current parent group, or when
            // both the parent and index are 0 at the root.
            if (index > parent && index < writer.groupEnd || parent == 0 && index == 0) {
                return
            }
            writer.skipGroup()
            // The parent is checked after skipGroup and before endGroup, so handler.up() runs once
            // for each closed node group and handler depth stays in step with writer.
            if (writer.isNode(writer.parent)) {
                handler.up()
            }
            writer.endGroup()
        }
    }

    fun checkBooleanFlag(h: EnumFlagEntry) {
        // Violations throw IllegalArgumentException.
        require(h.bitWidth == 1 && h.value == 1) { "BooleanFlagDelegate can work only with boolean flags (bitWidth = 1 and value = 1), but $h was passed" }
    }

    fun runOnceIfChanged(
        f1: SessionManager,
        l1: Long,
        effect: () -> Unit,
    ): Boolean {
        val lock = SessionGuard.lock
        lock.lock()
        try {
            // The generation and invalidation are checked, and effect runs, all while the lock is
            // held. The result is false, and effect is skipped, when the generation differs from
            // l1 or the host is invalidated.
            return if (SessionGuard.generation == l1 && !f1.host.isInvalidated()) {
                effect()
                true
            } else {
                false
            }
        } finally {
            // The lock is released even if effect throws.
            lock.unlock()
        }
    }

    fun getDescriptionIfNotIgnored(
        e: DescriptionProvider,
        f: FunctionMember,
    ): String? = if (!e.isIgnored(f)) e.description else null

    fun isInlineClass(
        c: AuthErrorCode,
        h: DownloadListener,
    ) = c.isInlineClass(h)

    fun isNullableType(
        c: AuthErrorCode,
        h: DownloadListener,
    ) = c.isNullableType(h)

    fun resolveClass(
        c: AuthErrorCode,
        h: DownloadListener,
    ): QueueRecordFactory = c.resolveClass(h)

    fun resolveProperty(
        c: AuthErrorCode,
        h: DownloadListener,
    ): ShelfComposables = c.resolveProperty(h)

    fun resolveTypeParameter(
        c: AuthErrorCode,
        typeParam: QueueRecordFactory,
    ): Int = c.resolveTypeParameter(typeParam)

    fun resolveCallable(
        c: AuthErrorCode,
        g: SelectTextGetter,
    ): QueueRecordFactory = c.resolveCallable(g)

    fun resolveDescriptor(
        c: AuthErrorCode,
        g: SelectTextGetter,
    ): DownloadListener = c.resolveDescriptor(g)

    fun resolveConstructor(
        c: AuthErrorCode,
        g: SelectTextGetter,
    ): DownloadListener = c.resolveConstructor(g)

    fun resolveNamedType(
        c: AuthErrorCode,
        k: ClassRef,
    ): SelectTextGetter = c.resolveNamedType(k)
}
