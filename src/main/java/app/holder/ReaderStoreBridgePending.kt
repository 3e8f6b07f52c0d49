package app.holder

import analytics.IndexedQuery
import android.app.Dialog
import android.util.SparseIntArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import callbacks.OptionCallback
import catalog.SiteInfo
import checker.DefaultTypePreparer
import checker.DefaultTypeRefiner
import checker.TypeEqualityAxioms
import checker.TypeIntersector
import checker.TypeSystemHelpers
import checker.TypeSystemOperations
import collection.ItemVector
import com.pelnetec.talnenia.tools.download.DownloadServiceBinder
import com.pelnetec.talnenia.ui.read.ReadOptionsPanel
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import com.pelnetec.talnenia.ui.reader.readium.ResourcePathAction
import db.DatabaseState
import db.ResourceNumberRow
import db.ResourceQuery
import db.RowMapper
import db.RowReader
import descriptors.BuiltInsSet
import descriptors.MissingClassRegistry
import descriptors.ModuleInfo
import dialogs.DialogButtonListener
import errors.ErrorKind
import errors.ErrorTypes
import gesture.ScrollBlockWrapper
import gesture.ScrollContinuation
import gesture.ScrollDelegate
import gesture.ScrollPriority
import gesture.ScrollTarget
import inference.CapturedKotlinType
import inject.InstanceFactory
import inject.InstanceHolder
import inject.PairFactory
import inject.ValueSource
import inject.ValueSupplier
import java.lang.ref.Reference
import java.lang.ref.ReferenceQueue
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import layout.LayoutNodeItem
import lists.OptionAdapter
import loader.AnnotationConstantSource
import loader.AnnotationSource
import loader.CallableAnnotationKind
import loader.ClassProtoOwner
import loader.ProtoOwner
import locale.LanguageChecks
import locale.LanguageTag
import metadata.AnnotationProto
import metadata.AnnotationValueProto
import metadata.ConstructorProto
import metadata.EnumEntryProto
import metadata.FunctionProto
import metadata.PropertyProto
import metadata.TypeParameterProto
import metadata.TypeProto
import metadata.ValueParameterProto
import model.ResourceEntity
import naming.NameLookup
import pooling.NoOpPoolTracker
import protobuf.ProtoExtensions
import protobuf.ProtoMessage
import protocol.ExtensionProtocol
import publication.PublicationDetails
import publication.PublicationDirection
import rawtypes.RawFlexibleType
import repository.ResourceStatement
import session.SessionConfig
import io.sentry.Scope.SessionPair
import session.SessionStore
import settings.ColumnMode
import settings.ReaderPreferences
import settings.ReaderSettings
import settings.ReaderTheme
import direction.ReadingDirection
import settings.SpreadMode
import shared.ScrollBlock
import sync.IdStatement
import sync.SyncGate
import typemodel.ArgumentListNode
import typemodel.CaptureStatusKind
import typemodel.CapturedTypeConstructorNode
import typemodel.CapturedTypeNode
import typemodel.FlexibleTypeNode
import typemodel.RigidTypeNode
import typemodel.SimpleTypeNode
import typemodel.TypeArgumentListNode
import typemodel.TypeArgumentNode
import typemodel.TypeConstructorNode
import typemodel.TypeNode
import typemodel.TypeParameterNode
import typemodel.TypeVarianceKind
import types.FlexibleKotlinType
import types.KotlinTypeConstructor
import types.KotlinTypeValue
import types.SimpleKotlinType
import types.TypeCheckerSession
import types.TypeUtilities
import types.UnwrappedKotlinType
import usecase.SyncCoordinator
import usecase.SyncUseCase

/**
 * Members of ReaderStoreBridge that nothing in the app calls; moved out unchanged: they need kotlin-reflect's
 * type checker and annotation loader internals, Compose, Readium, Sentry and Dagger internals, or classes that
 * exist nowhere (the data-manager members here have no caller).
 */
// Old header: class ReaderStoreBridge : InstanceFactory, OptionCallback, ScrollTarget, PairFactory, TypeSystemOperations,  DialogButtonListener, AnnotationSource, AnnotationConstantSource
private class ReaderStoreBridgePending {
        companion object {
                @JvmStatic
                fun clearTreeFlags(node: LayoutNodeItem) {
                        // A node with attachCount 0 stops the walk, so its descendants keep their
                        // flags. Recursion depth equals tree depth.
                        if (node.attachCount > 0) {
                                node.invalidate()
                                node.needsUpdate = false

                                // Only the first size slots of content are read, because the
                                // backing array can be longer and padded with nulls.
                                val children: ItemVector = node.children()
                                val content = children.content
                                val size = children.size

                                var i = 0
                                while (i < size) {
                                        clearTreeFlags(content[i] as LayoutNodeItem)
                                        i = i + 1
                                }
                        }
                }

        }

        private var first: Any? = null
        private var second: Any? = null

        /**
         * first is read by every annotation loader for its extension keys. second is read by
         * convertAnnotations and loadPropertyConstant.
         */
        constructor(module: ModuleInfo, missingClasses: MissingClassRegistry?, protocol: ExtensionProtocol) {
                this.first = protocol
                this.second = AnnotationReader(module, missingClasses)
        }

        /**
         * The map may be null. Both slots are read only by areEqualTypeConstructors.
         */
        constructor(constructorMap: HashMap<*, *>?, equalityAxioms: TypeEqualityAxioms) {
                this.first = constructorMap
                this.second = equalityAxioms
        }

        // Branches of constructor(variant: Int) that only the moved roles used:
        constructor(variant: Int) {
                when (variant) {
                        22 -> {
                                val tracker = NoOpPoolTracker.INSTANCE
                                first = SparseIntArray()
                                second = tracker
                        }
                        24 -> first = ItemVector(arrayOfNulls<LayoutNodeItem>(16))
                        25 -> {
                                first = ItemVector(arrayOfNulls<Reference<*>>(16))
                                second = ReferenceQueue<Any?>()
                        }
                }
        }

        constructor(data: String?, state: DatabaseState) {
                this.first = data
                this.second = state
        }

        /**
         * first supplies the SessionStore and is resolved before second, which supplies the
         * SessionConfig.
         */
        override fun provide(): Any {
                val rhsSource: ValueSource = (second as ValueSource)
                val lhsLazy = (first as ValueSource).provide()
                val rhsLazy = rhsSource.provide()
                return SessionPair(lhsLazy as SessionStore, rhsLazy as SessionConfig)
        }

        /**
         * COROUTINE_SUSPENDED is passed through so the caller suspends. Every other result from
         * the delegate becomes Unit, and the delegate's return value is dropped.
         */
        override fun scroll(priority: ScrollPriority, block: ScrollBlock, continuation: ScrollContinuation): Any? {
                val result = (second as ScrollDelegate).scroll(
                        priority,
                        ScrollBlockWrapper(this, block, null, 1),
                        continuation
                )
                if (result === COROUTINE_SUSPENDED) {
                        return result
                }
                return Unit
        }

        override fun isNewCapturedType(type: CapturedTypeNode): Boolean {
                return type is CapturedKotlinType
        }

        override fun isNothingConstructor(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isNothingConstructor(constructor)
        }

        override fun isTypeParameterConstructor(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isTypeParameterConstructor(constructor)
        }

        override fun isIntegerLiteralType(type: RigidTypeNode): Boolean {
                return TypeSystemHelpers.isIntegerLiteralConstructor(TypeSystemHelpers.constructorOf(type))
        }

        override fun isClassConstructor(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isClassConstructor(constructor)
        }

        override fun isClassType(type: RigidTypeNode): Boolean {
                return TypeSystemHelpers.isClassConstructor(TypeSystemHelpers.constructorOf(type))
        }

        override fun hasRecursiveBounds(parameter: TypeParameterNode, constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.hasRecursiveBounds(parameter, constructor)
        }

        override fun isStubType(type: TypeNode): Boolean {
                return TypeSystemHelpers.isStubType(type)
        }

        override fun isProjectionNotNull(type: CapturedTypeNode): Boolean {
                return TypeSystemHelpers.isProjectionNotNull(type)
        }

        override fun isDenotable(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isDenotable(constructor)
        }

        override fun isMarkedNullable(type: TypeNode): Boolean {
                return TypeSystemHelpers.isMarkedNullable(type)
        }

        override fun isIntegerLiteralConstructor(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isIntegerLiteralConstructor(constructor)
        }

        override fun isIntersection(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isIntersection(constructor)
        }

        override fun isCommonFinalClassConstructor(constructor: TypeConstructorNode): Boolean {
                return TypeSystemHelpers.isCommonFinalClassConstructor(constructor)
        }

        override fun createFlexibleType(lowerBound: SimpleTypeNode, upperBound: SimpleTypeNode): UnwrappedKotlinType {
                return TypeSystemHelpers.createFlexibleType(this, lowerBound, upperBound)
        }

        /**
         * True when the lower and upper bounds differ in nullability. For example, a flexible type
         * with a non-null lower bound and a nullable upper bound gives true. A non-flexible type
         * has the same type as both bounds, so it gives false.
         */
        override fun hasFlexibleNullability(type: TypeNode): Boolean {
                return TypeSystemHelpers.isMarkedNullable(this.lowerBoundIfFlexible(type)) !=
                        TypeSystemHelpers.isMarkedNullable(this.upperBoundIfFlexible(type))
        }

        override fun isDefinitelyNotNullSimpleType(type: TypeNode): Boolean {
                val simple: SimpleKotlinType? = TypeSystemHelpers.asSimpleType(type)
                return (if (simple != null) TypeSystemHelpers.asDefinitelyNotNull(simple) else null) != null
        }

        override fun isCapturedType(type: TypeNode): Boolean {
                val simple: SimpleKotlinType? = TypeSystemHelpers.asSimpleType(type)
                return (if (simple != null) {
                        // A definitely-not-null wrapper is removed before the check, so a
                        // definitely-not-null type over a captured type also counts as captured.
                        TypeSystemHelpers.asCapturedType(this, this.originalIfDefinitelyNotNull(simple))
                } else {
                        null
                }) != null
        }

        /**
         * The nullable form of Nothing is excluded.
         */
        override fun isNothing(type: RigidTypeNode): Boolean {
                return TypeSystemHelpers.isNothingConstructor(this.typeConstructor(type)) &&
                        !TypeSystemHelpers.isNullableType(type)
        }

        override fun isDefinitelyNotNullType(type: RigidTypeNode): Boolean {
                return TypeSystemHelpers.asDefinitelyNotNull(type) != null
        }

        override fun asCapturedRigidType(type: RigidTypeNode): CapturedTypeNode? {
                return TypeSystemHelpers.asCapturedType(this, this.originalIfDefinitelyNotNull(type))
        }

        override fun hasDifferentBoundConstructors(type: TypeNode): Boolean {
                return TypeSystemHelpers.constructorOf(this.lowerBoundIfFlexible(type)) !=
                        TypeSystemHelpers.constructorOf(this.upperBoundIfFlexible(type))
        }

        /**
         * For a flexible type, this returns its lower bound. Any other type must itself be simple,
         * or !! throws.
         */
        override fun lowerBoundIfFlexible(type: TypeNode): RigidTypeNode {
                val flexible: FlexibleKotlinType? = TypeSystemHelpers.asFlexibleType(type)
                if (flexible != null) {
                        val lower: SimpleKotlinType? = TypeSystemHelpers.lowerBound(flexible)
                        if (lower != null) {
                                return lower
                        }
                }
                val simple: SimpleKotlinType? = TypeSystemHelpers.asSimpleType(type)
                return simple!!
        }

        override fun upperBoundIfFlexible(type: TypeNode): RigidTypeNode {
                val flexible: FlexibleKotlinType? = TypeSystemHelpers.asFlexibleType(type)
                if (flexible != null) {
                        val upper: SimpleKotlinType? = TypeSystemHelpers.upperBound(flexible)
                        if (upper != null) {
                                return upper
                        }
                }
                val simple: SimpleKotlinType? = TypeSystemHelpers.asSimpleType(type)
                return simple!!
        }

        override fun upperBound(type: FlexibleTypeNode): SimpleKotlinType {
                return TypeSystemHelpers.upperBound(type)
        }

        override fun lowerBound(type: FlexibleTypeNode): SimpleKotlinType {
                return TypeSystemHelpers.lowerBound(type)
        }

        override fun typeOfArgument(argument: TypeArgumentNode): TypeNode {
                return TypeSystemHelpers.typeOf(this, argument)
        }

        /**
         * siteId is set before the refresh, so rebinding sees the new selection. A missing adapter
         * skips the refresh.
         */
        override fun onOptionSelected() {
                val items = OptionAdapter.items
                OptionAdapter.siteId = (first as SiteInfo).id
                val adapter: RecyclerView.Adapter<*>? =
                        (second as ReadOptionsPanel).adapter as OptionAdapter?
                adapter?.notifyDataSetChanged()
        }

        override fun onDismissed() {}

        /**
         * Calling this always throws.
         */
        override fun builtIns(): BuiltInsSet {
                throw UnsupportedOperationException("Not supported")
        }

        override fun loadTypeParameterAnnotations(proto: TypeParameterProto, nameResolver: NameLookup): ArrayList<Any?> {
                val annotations: List<*> = proto.annotations
                return convertAnnotations(
                        annotations,
                        proto.getExtension((first as ExtensionProtocol).typeParameterAnnotation) as List<*>?,
                        nameResolver
                )
        }

        override fun loadTypeAnnotations(proto: TypeProto, nameResolver: NameLookup): ArrayList<Any?> {
                val annotations: List<*> = proto.annotations
                return convertAnnotations(
                        annotations,
                        proto.getExtension((first as ExtensionProtocol).typeAnnotation) as List<*>?,
                        nameResolver
                )
        }

        override fun loadClassAnnotations(container: ClassProtoOwner): List<Any?> {
                val classProto = container.classProto
                val annotations: List<*> = classProto.annotations
                return convertAnnotations(
                        annotations,
                        classProto.getExtension((first as ExtensionProtocol).classAnnotation) as List<*>?,
                        container.nameResolver as NameLookup
                )
        }

        override fun loadEnumEntryAnnotations(container: ProtoOwner, proto: EnumEntryProto): List<Any?> {
                val annotations: List<*> = proto.annotations
                return convertAnnotations(
                        annotations,
                        proto.getExtension((first as ExtensionProtocol).enumEntryAnnotation) as List<*>?,
                        container.nameResolver as NameLookup
                )
        }

        /**
         * Delegate-field annotations have no extension fallback, so an empty list stays empty.
         */
        override fun loadPropertyDelegateFieldAnnotations(container: ProtoOwner, proto: PropertyProto): List<Any?> {
                val annotations: List<*> = proto.delegateFieldAnnotations
                return convertAnnotations(annotations, null, container.nameResolver as NameLookup)
        }

        override fun loadPropertyBackingFieldAnnotations(container: ProtoOwner, proto: PropertyProto): List<Any?> {
                val annotations: List<*> = proto.backingFieldAnnotations
                return convertAnnotations(annotations, null, container.nameResolver as NameLookup)
        }

        /**
         * Returns null when the property has no compile-time value extension.
         */
        override fun loadPropertyConstant(container: ProtoOwner, proto: PropertyProto, expectedType: KotlinTypeValue): Any? {
                val value = ProtoExtensions.extensionOrNull(proto, (first as ExtensionProtocol).compileTimeValue)
                        as AnnotationValueProto? ?: return null
                return (second as AnnotationReader).resolveValue(expectedType, value, container.nameResolver as NameLookup)
        }

        override fun loadAnnotationDefaultValue(container: ProtoOwner, proto: PropertyProto, expectedType: KotlinTypeValue): Any? {
                return null
        }

        override fun loadParameterAnnotationsOrEmpty(
                container: ProtoOwner,
                callableProto: ProtoMessage,
                kind: CallableAnnotationKind,
                index: Int,
                proto: ValueParameterProto?
        ): List<Any?> {
                // A missing parameter proto gives an empty list instead of null.
                val list: List<Any?>? =
                        if (proto != null) {
                                loadValueParameterAnnotations(container, callableProto, kind, index, proto)
                        } else {
                                null
                        }
                return list ?: emptyList()
        }

        override fun loadValueParameterAnnotations(
                container: ProtoOwner,
                callableProto: ProtoMessage,
                kind: CallableAnnotationKind,
                index: Int,
                proto: ValueParameterProto
        ): List<Any?> {
                val annotations: List<*> = proto.annotations
                return convertAnnotations(
                        annotations,
                        proto.getExtension((first as ExtensionProtocol).parameterAnnotation) as List<*>?,
                        container.nameResolver as NameLookup
                )
        }

        /**
         * Function receivers are always read. Property receivers are read only for the property,
         * getter and setter kinds. These lists have no extension fallback, and any other message
         * type throws.
         */
        override fun loadExtensionReceiverParameterAnnotations(
                container: ProtoOwner,
                proto: ProtoMessage,
                kind: CallableAnnotationKind
        ): List<Any?> {
                val nameResolver = container.nameResolver as NameLookup
                if (proto is FunctionProto) {
                        val annotations: List<*> = proto.extensionReceiverAnnotations
                        return convertAnnotations(annotations, null, nameResolver)
                }
                if (proto !is PropertyProto) {
                        throw IllegalStateException("Unknown message: $proto")
                }
                when (kind) {
                        CallableAnnotationKind.PROPERTY,
                        CallableAnnotationKind.PROPERTY_GETTER,
                        CallableAnnotationKind.PROPERTY_SETTER -> {
                                val annotations: List<*> = proto.extensionReceiverAnnotations
                                return convertAnnotations(annotations, null, nameResolver)
                        }
                        else -> throw IllegalStateException(
                                "Unsupported callable kind with property proto for receiver annotations: $kind"
                        )
                }
        }

        /**
         * Constructors and functions read their own lists. Properties pick the list by kind:
         * property, getter or setter. Any other kind or message type throws.
         */
        override fun loadCallableAnnotations(
                container: ProtoOwner,
                proto: ProtoMessage,
                kind: CallableAnnotationKind
        ): List<Any?> {
                val protocol = first as ExtensionProtocol
                val nameResolver = container.nameResolver as NameLookup
                if (proto is ConstructorProto) {
                        val annotations: List<*> = proto.annotations
                        return convertAnnotations(
                                annotations,
                                proto.getExtension(protocol.constructorAnnotation) as List<*>?,
                                nameResolver
                        )
                }
                if (proto is FunctionProto) {
                        val annotations: List<*> = proto.annotations
                        return convertAnnotations(
                                annotations,
                                proto.getExtension(protocol.functionAnnotation) as List<*>?,
                                nameResolver
                        )
                }
                if (proto !is PropertyProto) {
                        throw IllegalStateException("Unknown message: $proto")
                }
                when (kind) {
                        CallableAnnotationKind.PROPERTY -> {
                                val annotations: List<*> = proto.annotations
                                return convertAnnotations(
                                        annotations,
                                        proto.getExtension(protocol.propertyAnnotation) as List<*>?,
                                        nameResolver
                                )
                        }
                        CallableAnnotationKind.PROPERTY_GETTER -> {
                                val annotations: List<*> = proto.getterAnnotations
                                return convertAnnotations(
                                        annotations,
                                        proto.getExtension(protocol.propertyGetterAnnotation) as List<*>?,
                                        nameResolver
                                )
                        }
                        CallableAnnotationKind.PROPERTY_SETTER -> {
                                val annotations: List<*> = proto.setterAnnotations
                                return convertAnnotations(
                                        annotations,
                                        proto.getExtension(protocol.propertySetterAnnotation) as List<*>?,
                                        nameResolver
                                )
                        }
                        else -> throw IllegalStateException("Unsupported callable kind with property proto")
                }
        }

        override fun constructorOfCaptured(type: CapturedTypeNode): CapturedTypeConstructorNode {
                return TypeSystemHelpers.constructorOfCaptured(type)
        }

        override fun inspectType(type: RigidTypeNode) {
                TypeSystemHelpers.inspectType(type)
        }

        override fun prepareType(type: RigidTypeNode) {
                TypeSystemHelpers.prepareType(type)
        }

        override fun checkFlexibleType(type: TypeNode) {
                TypeSystemHelpers.asFlexibleType(type)
        }

        override fun verifyConstructor(type: RigidTypeNode, constructor: TypeConstructorNode) {}

        override fun asArgumentList(type: RigidTypeNode): TypeArgumentListNode {
                return TypeSystemHelpers.asArgumentList(type)
        }

        override fun parametersCount(constructor: TypeConstructorNode): Int {
                return TypeSystemHelpers.parametersCount(constructor)
        }

        override fun argumentsCount(type: TypeNode): Int {
                return TypeSystemHelpers.argumentsCount(type)
        }

        override fun typeConstructor(type: TypeNode): TypeConstructorNode {
                val simple: SimpleKotlinType? = TypeSystemHelpers.asSimpleType(type)
                // A flexible type reports the constructor of its lower bound.
                return TypeSystemHelpers.constructorOf(simple ?: this.lowerBoundIfFlexible(type))
        }

        override fun rigidTypeConstructor(type: RigidTypeNode): TypeConstructorNode {
                return TypeSystemHelpers.constructorOf(type)
        }

        override fun getArgument(type: TypeNode, index: Int): TypeArgumentNode {
                return TypeSystemHelpers.argumentAt(type, index)
        }

        /**
         * A simple type serves as its own argument list. Any other kind of list must be an
         * ArgumentListNode, or this throws.
         */
        override fun getArgumentFromList(list: TypeArgumentListNode, index: Int): TypeArgumentNode {
                if (list is SimpleTypeNode) {
                        return TypeSystemHelpers.argumentAt(list as TypeNode, index)
                }
                if (list !is ArgumentListNode) {
                        throw IllegalStateException("unknown type argument list type: $list, ${list::class}")
                }
                return list[index] as TypeArgumentNode
        }

        override fun getArgumentOrNull(type: RigidTypeNode, index: Int): TypeArgumentNode? {
                // An out-of-range index, including a negative one, gives null instead of throwing.
                if (index >= 0 && index < TypeSystemHelpers.argumentsCount(type)) {
                        return TypeSystemHelpers.argumentAt(type, index)
                }
                return null
        }

        override fun argumentListSize(list: TypeArgumentListNode): Int {
                if (list is RigidTypeNode) {
                        return TypeSystemHelpers.argumentsCount(list as TypeNode)
                }
                if (list !is ArgumentListNode) {
                        throw IllegalStateException("unknown type argument list type: $list, ${list::class}")
                }
                return list.size
        }

        override fun getParameter(constructor: TypeConstructorNode, index: Int): TypeParameterNode {
                return TypeSystemHelpers.parameterAt(constructor, index)
        }

        override fun normalizeType(type: TypeNode): TypeNode {
                return TypeSystemHelpers.normalizeType(type)
        }

        override fun makeNonNullType(type: TypeNode): TypeNode {
                return TypeSystemHelpers.makeNonNullType(this, type)
        }

        override fun captureStatus(type: CapturedTypeNode): CaptureStatusKind {
                return TypeSystemHelpers.captureStatus(type)
        }

        override fun supertypes(constructor: TypeConstructorNode): Collection<*> {
                return TypeSystemHelpers.supertypes(constructor)
        }

        override fun toNullable(type: RigidTypeNode): SimpleKotlinType {
                return TypeSystemHelpers.withNullability(type, true)
        }

        override fun toNotNullable(type: RigidTypeNode): RigidTypeNode {
                return TypeSystemHelpers.withNullability(type, false)
        }

        /**
         * An empty list throws. A single type is returned as it is, without any intersection.
         * Error types are detected only after the whole list is scanned, and the result is then
         * one error type that names the list.
         */
        override fun intersectTypes(types: ArrayList<*>): TypeNode {
                val size = types.size
                if (size == 0) {
                        throw IllegalStateException("Expected some types")
                }
                if (size != 1) {
                        val lowerBounds = ArrayList<SimpleKotlinType>(types.size)
                        var hasError = false
                        var hasFlexible = false
                        for (item in types) {
                                val type = item as UnwrappedKotlinType
                                hasError = hasError || TypeUtilities.isErrorType(type)
                                val lower: SimpleKotlinType =
                                        if (type is SimpleKotlinType) {
                                                type
                                        } else if (type is FlexibleKotlinType) {
                                                hasFlexible = true
                                                type.lowerBound
                                        } else {
                                                // Every member must be simple or flexible, or the
                                                // loop throws.
                                                throw NoWhenBranchMatchedException()
                                        }
                                lowerBounds.add(lower)
                        }
                        if (hasError) {
                                return ErrorTypes.createErrorType(ErrorKind.INTERSECTION_OF_ERROR_TYPES, types.toString())
                        }
                        val intersector = TypeIntersector.INSTANCE
                        // With only simple types, the lower bounds are exactly the inputs, so the
                        // result is their plain intersection.
                        if (!hasFlexible) {
                                return intersector.intersect(lowerBounds)
                        }
                        // Once any member is flexible, the result is a flexible type built from
                        // the intersection of all lower bounds and the intersection of all upper
                        // bounds. For example, for [A, B..C] the lower list is [A, B].
                        val upperBounds = ArrayList<Any?>(types.size)
                        for (item in types) {
                                upperBounds.add(TypeUtilities.upperIfFlexible(item as UnwrappedKotlinType))
                        }
                        return TypeUtilities.flexibleType(intersector.intersect(lowerBounds), intersector.intersect(upperBounds))
                }
                return types.single() as UnwrappedKotlinType
        }

        override fun isRawType(receiver: TypeNode): Boolean {
                return receiver is RawFlexibleType
        }

        override fun isStarProjection(argument: TypeArgumentNode): Boolean {
                return TypeSystemHelpers.isStarProjection(argument)
        }

        override fun possibleIntegerTypes(type: RigidTypeNode): Collection<*> {
                return TypeSystemHelpers.possibleIntegerTypes(this, type)
        }

        override fun asSimpleType(type: TypeNode): RigidTypeNode? {
                return TypeSystemHelpers.asSimpleType(type)
        }

        override fun simpleTypeOf(type: KotlinTypeValue): SimpleKotlinType? {
                return TypeSystemHelpers.asSimpleType(type)
        }

        override fun captureFromArguments(type: RigidTypeNode, status: CaptureStatusKind): RigidTypeNode? {
                return TypeSystemHelpers.captureFromArguments(type, status)
        }

        override fun asTypeArgument(type: TypeNode): TypeArgumentNode {
                return TypeSystemHelpers.asTypeArgument(type)
        }

        override fun parameterVariance(parameter: TypeParameterNode): TypeVarianceKind {
                return TypeSystemHelpers.parameterVariance(parameter)
        }

        override fun lowerTypeOfCaptured(type: CapturedTypeNode): TypeNode? {
                return TypeSystemHelpers.lowerTypeOf(type)
        }

        override fun projectionOfCaptured(constructor: CapturedTypeConstructorNode): TypeArgumentNode {
                return TypeSystemHelpers.projectionOf(constructor)
        }

        override fun asCapturedType(type: SimpleTypeNode): CapturedTypeNode? {
                return TypeSystemHelpers.asCapturedType(this, type)
        }

        override fun argumentVariance(argument: TypeArgumentNode): TypeVarianceKind {
                return TypeSystemHelpers.argumentVariance(argument)
        }

        override fun identicalArguments(first: RigidTypeNode, second: RigidTypeNode): Boolean {
                return TypeSystemHelpers.identicalArguments(first, second)
        }

        override fun asFlexibleType(type: TypeNode): FlexibleTypeNode? {
                return TypeSystemHelpers.asFlexibleType(type)
        }

        override fun substitutionFor(type: RigidTypeNode): TypeUtilities {
                return TypeSystemHelpers.substitutionFor(this, type)
        }

        /**
         * Both constructors must be KotlinTypeConstructor, or require throws
         * IllegalArgumentException. They are equal if the helper says so, then if the axioms say
         * so, then if the map sends one directly to the other. Example: with map {X→Y}, both (X,
         * Y) and (Y, X) are equal. The map is followed one step only, so with {X→Y, Y→Z} the pair
         * (X, Z) is not equal. A null map skips that last check.
         */
        override fun areEqualTypeConstructors(c1: TypeConstructorNode, c2: TypeConstructorNode): Boolean {
                require(c1 is KotlinTypeConstructor)
                require(c2 is KotlinTypeConstructor)
                if (!TypeSystemHelpers.areEqualConstructors(c1, c2)) {
                        val constructorMap = first as Map<*, *>?
                        if (!(second as TypeEqualityAxioms).areEqual(c1, c2)) {
                                if (constructorMap != null) {
                                        val mapped1 = constructorMap[c1] as KotlinTypeConstructor?
                                        val mapped2 = constructorMap[c2] as KotlinTypeConstructor?
                                        if (mapped1 != null && mapped1 == c2 || mapped2 != null && mapped2 == c1) {
                                                return true
                                        }
                                }
                                return false
                        }
                }
                return true
        }

        override fun onDialogButtonClick(dialog: Dialog, view: View, which: Int) {
                // Only button 2 acts. A null path is treated as "", and a blank path ends in
                // IGNORE, so no download starts.
                if (which == 2) {
                        val file = first as ResourceFile
                        val binder = second as DownloadServiceBinder
                        val openResources = ReadiumReaderActivity.openResources
                        var path: String? = file.path
                        if (path == null) {
                                path = ""
                        }
                        val started = kotlin.jvm.internal.w_2()
                        val isReady = binder.isServiceReady
                        val action =
                                if (path.isBlank()) {
                                        ResourcePathAction.IGNORE
                                } else if (isReady) {
                                        ResourcePathAction.START_NOW
                                } else {
                                        ResourcePathAction.WAIT_FOR_SERVICE
                                }
                        when (action) {
                                ResourcePathAction.IGNORE -> {}
                                ResourcePathAction.START_NOW ->
                                        ReadiumReaderActivity.startResourceDownload(started, binder, path)
                                // The callback is registered first and readiness is read again
                                // afterwards. A service that became ready after the earlier read
                                // still starts the download here.
                                ResourcePathAction.WAIT_FOR_SERVICE -> {
                                        binder.onServiceReady = SwitchTask(started, binder, path, 17)
                                        if (binder.isServiceReady) {
                                                ReadiumReaderActivity.startResourceDownload(started, binder, path)
                                                return
                                        }
                                }
                                else -> throw NoWhenBranchMatchedException()
                        }
                }
        }

        /**
         * Returns null when the user database cannot be opened, when no row matches, or when
         * anything throws. runCatching catches every Throwable here.
         */
        fun lookupResourceNumber(resourceId: String): Int? {
                return runCatching {
                        val tab: BookDataStore = (first as BookDataStore)
                        val database: UserDatabase? = tab.userKey.openDatabase()
                        var number: Int? = null
                        if (database != null) {
                                val queries = database.queries
                                val reader = RowReader(6)
                                val row = ResourceQuery(queries, resourceId, RowMapper(reader, 10)).fetchOne()
                                        as ResourceNumberRow?
                                if (row != null) {
                                        number = row.number
                                }
                        }
                        number
                }.getOrNull()
        }

        fun loadResource(resourceId: String): ResourceEntity? {
                return runCatching { (first as BookDataStore).findResource(resourceId) }.getOrNull()
        }

        @Suppress("UNCHECKED_CAST")
        fun loadRangeList(bookId: Int, bookPath: Int): List<Any?> {
                val list: List<Any?>? =
                        runCatching {
                                val tab: BookDataStore = (first as BookDataStore)
                                tab.runQuery(IndexedQuery(tab, bookId, bookPath, 2), true) as List<Any?>?
                        }.getOrElse { emptyList() }
                return list!!
        }

        /**
         * Sync needs the manager to be ready. A null gate counts as allowed.
         */
        fun isSyncReady(): Boolean {
                if ((first as DatabaseManager).isReady()) {
                        val gate = second as SyncGate?
                        if (gate == null || gate.isAllowed()) {
                                return true
                        }
                }
                return false
        }

        /**
         * The primary list wins whenever it is non-empty. The extension list is read only when the
         * primary list is empty, and the two are never merged. Example: primary [A] with extension
         * [B] gives [A], and primary [] with a null extension gives an empty list.
         */
        fun convertAnnotations(
                primaryAnnotations: List<*>,
                fallbackAnnotations: List<*>?,
                nameResolver: NameLookup
        ): ArrayList<Any?> {
                var protos: List<*> = primaryAnnotations
                if (protos.isEmpty()) {
                        protos = if (fallbackAnnotations == null) emptyList<Any?>() else fallbackAnnotations
                }

                val arguments = ArrayList<Any?>(protos.size)
                for (element in protos) {
                        arguments.add((second as AnnotationReader).readAnnotation(element as AnnotationProto, nameResolver))
                }
                return arguments
        }

        fun createTypeCheckerContext(): TypeCheckerSession {
                return TypeCheckerSession(true, true, true, this, DefaultTypePreparer.INSTANCE, DefaultTypeRefiner.INSTANCE)
        }

        /**
         * A definitely-not-null type gives back its original type. Any other type must already be
         * simple, or the cast throws.
         */
        fun originalIfDefinitelyNotNull(type: RigidTypeNode): SimpleTypeNode {
                val definitelyNotNull = TypeSystemHelpers.asDefinitelyNotNull(type)
                if (definitelyNotNull != null) {
                        val original: SimpleKotlinType? = definitelyNotNull.original
                        if (original != null) {
                                return original
                        }
                }
                return type as SimpleTypeNode
        }

        fun removeDataById(dataId: String) {
                runCatching { (first as BookDataStore).runUpdate(IdStatement(dataId, 13), true) }
        }

        fun updateFileEntry(bookId: Int, fileId: String, spinePath: String?) {
                runCatching { (first as BookDataStore).runUpdate(ResourceStatement(fileId, bookId, spinePath, 0), true) }
        }

        /**
         * Reading direction is chosen in this order: the stored progression, then whether the
         * stored language is right-to-left, then the publication's own direction, then whether the
         * active language is right-to-left, and finally LTR.
         */
        fun buildReaderSettings(preferences: ReaderPreferences): ReaderSettings {
                val controller: PublicationDetails = (first as PublicationDetails)
                val storedLanguage: ReadingDirection? = preferences.readingProgression
                val storedName: LanguageTag? = preferences.language
                val activeProfile: LanguageTag? = controller.languageState.value as LanguageTag?
                val layoutOverride: PublicationDirection? = controller.readingDirection

                // A stored language overrides the publication's current language, and either may
                // be null.
                val effectiveProfile: LanguageTag? = storedName ?: activeProfile

                val resolvedLanguage: ReadingDirection =
                        if (storedLanguage == null) {
                                if (storedName != null) {
                                        if (LanguageChecks.isRtl(storedName)) {
                                                ReadingDirection.RTL
                                        } else {
                                                ReadingDirection.LTR
                                        }
                                } else if (layoutOverride != null) {
                                        when (layoutOverride) {
                                                PublicationDirection.RTL -> ReadingDirection.RTL
                                                PublicationDirection.LTR -> ReadingDirection.LTR
                                                else -> throw NoWhenBranchMatchedException()
                                        }
                                } else if (activeProfile != null) {
                                        if (LanguageChecks.isRtl(activeProfile)) {
                                                ReadingDirection.RTL
                                        } else {
                                                ReadingDirection.LTR
                                        }
                                } else {
                                        ReadingDirection.LTR
                                }
                        } else {
                                storedLanguage
                        }
                // An explicit verticalText preference wins. Otherwise it is true only for a CJK
                // language read RTL. For example, a stored language for which isCjk is true,
                // combined with a stored RTL progression, gives true, and the same language
                // resolved to LTR gives false.
                val rtlLocked: Boolean =
                        preferences.verticalText ?: (
                                effectiveProfile != null &&
                                        LanguageChecks.isCjk(effectiveProfile) &&
                                        resolvedLanguage == ReadingDirection.RTL
                        )
                // Defaults for unset preferences: LIGHT theme, font size and page margins 1.0,
                // publisher styles on, spread NEVER, text normalization off, columns AUTO.
                val theme: ReaderTheme = preferences.theme ?: ReaderTheme.LIGHT
                val zenMode: Boolean = preferences.scroll ?: false
                // Vertical text forces this to true whatever the scroll preference is. Otherwise
                // it follows scroll, which defaults to false.
                val leftToRight: Boolean = if (rtlLocked) true else zenMode

                return ReaderSettings(
                        preferences.backgroundColor,
                        preferences.columnCount ?: ColumnMode.AUTO,
                        preferences.fontFamily,
                        preferences.fontSize ?: 1.0,
                        preferences.fontWeight,
                        preferences.hyphens,
                        preferences.imageFilter,
                        effectiveProfile,
                        preferences.letterSpacing,
                        preferences.ligatures,
                        preferences.lineHeight,
                        preferences.pageMargins ?: 1.0,
                        preferences.paragraphIndent,
                        preferences.paragraphSpacing,
                        preferences.publisherStyles ?: true,
                        resolvedLanguage,
                        leftToRight,
                        preferences.spread ?: SpreadMode.NEVER,
                        preferences.textAlign,
                        preferences.textColor,
                        preferences.textNormalization ?: false,
                        theme,
                        preferences.typeScale,
                        rtlLocked,
                        preferences.wordSpacing
                )
        }

        /**
         * first must be a ValueSupplier and second an InstanceHolder, and both must yield a
         * SyncUseCase.
         */
        override fun get(): Any {
                val usecase: SyncUseCase = (first as ValueSupplier).get() as SyncUseCase

                val usecase2: SyncUseCase = (second as InstanceHolder).get() as SyncUseCase

                return SyncCoordinator(usecase, usecase2)
        }


        /**
         * Failures are swallowed, so the caller cannot tell whether the row was removed. Statement
         * code 12 differs from the 13 used by removeDataById.
         */
        fun deleteResource(resourceId: String) {
                runCatching { (first as BookDataStore).runUpdate(IdStatement(resourceId, 12), true) }
        }
}
