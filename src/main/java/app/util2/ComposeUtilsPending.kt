package app.util2

import app.callbacks.FileHandle
import annotations.Annotations
import autofill.AutofillApiHelper
import autofill.AutofillDataType
import autofill.ContentType
import autofill.ContentTypes
import autofill.FillableData
import bounds.BoundsStore
import builtins.KotlinBuiltIns
import checker.KotlinTypeChecker
import collection.ObjectVector
import com.pelnetec.talnenia.ui.reader.readium.LazyItemsFactory
import defaults.DefaultContents
import descriptors.ClassDescriptor
import descriptors.ClassDescriptorWithTypeParameters
import descriptors.ClassKind
import descriptors.TypeParameter
import digest.Digest
import digest.HexChars
import direction.TextDirection
import drawcache.CacheDrawScope
import drawing.DrawCommands
import drawing.DrawScopeImpl
import effects.ComposeRemember
import errors.IllegalBranchException
import gestures.FlingBehavior
import androidx.compose.foundation.gestures.Orientation
import graphics.ColorConstants
import graphics.GraphicsContext
import graphics.GraphicsFactory
import graphics.PlatformBitmap
import hints.ContentTypeHints
import holders.AnchorHolder
import jvmdata.JvmClassData
import jvmdata.JvmElementData
import jvmdata.JvmMemberData
import lambdas.ComposableEvent
import lambdas.Lambdas
import language.ShelfComposables
import layout.ContentPadding
import layout.HorizontalArrangement
import layout.Spacers
import layout.VerticalArrangement
import lazylayout.LayoutMeasurePolicy
import lazylayout.LayoutSemanticState
import lazylayout.LazyLayouts
import lazylayout.StickyPlacement
import lazylayout.StickyPlacements
import lazylist.IntRangeHolder
import lazylist.ListBeyondBoundsState
import lazylist.ListMeasurePolicy
import lazylist.ListSemantics
import lazylist.ListState
import lookup.ExtensionLookup
import metadata.MetadataClass
import metadata.MetadataElement
import metadata.MetadataMember
import names.FqName
import node.LayoutNode
import nodelist.ChildList
import nodelist.NodeVector
import persistence.Storage
import platform.LocalValues
import platform.RoleMapping
import platform.ViewConfiguration
import popup.PopupOptions
import popup.Popups
import popup.SecurePolicy
import prefs.StoreFlags
import restart.ProviderRecompose
import androidx.compose.runtime.Composer
import runtime.ComposerDefaults
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import runtime.ProvidableLocal
import runtime.RuntimeFunctions
import runtime.RuntimeMarker
import runtime.SnapshotIntState
import runtime.SnapshotMutableState
import runtime.State
import scroll.Interactions
import scroll.Scrolling
import selection.ApiCompat
import selection.DefaultHandleRecompose
import selection.HandleContent
import selection.HandleDrawing
import selection.HandlePopupRecompose
import selection.HandlePositionProvider
import selection.HandleSemantics
import selection.HandleSize
import selection.OffsetProvider
import selection.SelectionHandleRecompose
import semantics.ActionKeys
import semantics.PropertyKey
import semantics.PropertyKeys
import semantics.Role
import semantics.SemanticsModifiers
import signing.HashedKey
import state.ToggleState
import structure.StructureAction
import tasks.TaskImpl
import taskawait.DirectTaskExecutor
import taskawait.TaskCompletionListener
import text.AnnotatedText
import textutil.StringBuilders
import types.FlexibleType
import types.KotlinType
import types.KotlinTypeFactory
import types.SimpleType
import types.TypeConstructor
import types.TypeProjectionImpl
import types.TypeUtils
import types.UnwrappedType
import types.Variance
import ui.HorizontalAlignment
import androidx.compose.ui.Modifier
import ui.Modifiers
import ui.ReferencePoint
import ui.UiElements
import ui.VerticalAlignment
import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.webkit.WebView
import androidx.compose.ui.node.NodeCoordinator
import androidx.compose.ui.semantics.SemanticsConfiguration
import com.google.android.gms.internal.play_billing.g0_2
import com.google.android.gms.tasks.Task
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.math.BigInteger
import java.net.URLDecoder
import java.security.spec.ECFieldFp
import java.security.spec.ECParameterSpec
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlin.reflect.KProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.suspendCancellableCoroutine

/** Members of ComposeUtils that nothing in the app calls; moved out unchanged: they need Compose's, kotlin-reflect's and Play services' internals or classes that exist nowhere.
 * createCirclePainter is called only from ReaderActionLambda kind 11, which only ComposableLambdaDispatcher(3) builds,
 * which only app/compose/RenderLayer.java builds (referenced nowhere); hashBundleId is what analytics/EventLogger.kt
 * (referenced nowhere) calls as computeHexHash; makeNullable is what app/util8/BaseValue.kt calls as makeNullable2. */
// old class header: abstract class ComposeUtils : FileHandle {
private class ComposeUtilsPending {

    override fun open() {}

    override fun close() {}

    companion object {

        // Cleared once the layout suppression call turns out to be missing.
        @JvmField
        var canUseReplayUtil: Boolean = true


        @JvmStatic
        fun rememberSelectionState(selectionState: ComposableEvent, composer: Composer, changed: Int): AnchorHolder {
            // Bits 1 to 3 of changed describe selectionState. The comparison runs only when they
            // are 0 or at least 8; the value 4 forces a new holder without comparing, and 2 or 6
            // keeps the old one.
            val stateChanged = ((changed and 0xe) xor 6) > 4 && (composer as ComposerImpl).changed(selectionState) ||
                    (changed and 6) == 4
            val impl = composer as ComposerImpl
            var holderValue = impl.rememberedValue()
            val empty = ComposerDefaults.Empty
            if (stateChanged || holderValue === empty) {
                holderValue = AnchorHolder(selectionState)
                impl.updateRememberedValue(holderValue)
            }
            val clippingAwareGeometryRegistry = holderValue as AnchorHolder
            val holderChanged = impl.changed(clippingAwareGeometryRegistry)
            // Remembered slots are read in call order, so the dispose lambda's slot must always
            // follow the holder's slot.
            var disposeValue = impl.rememberedValue()
            if (holderChanged || disposeValue === empty) {
                disposeValue = ComposeRemember(23, clippingAwareGeometryRegistry)
                impl.updateRememberedValue(disposeValue)
            }
            // The effect is keyed on the holder, so it is disposed and run again whenever a new
            // holder is created.
            RuntimeFunctions.disposableEffect(clippingAwareGeometryRegistry, disposeValue as Function1<*, *>, impl)
            return clippingAwareGeometryRegistry
        }

        @JvmStatic
        fun createCirclePainter(density: CacheDrawScope, scale: Float): PlatformBitmap {
            val c = density
            // The bitmap needs room for twice the rounded-up scale. For example, scale 2.3 rounds
            // up to 3, which needs a 6 x 6 bitmap.
            val ceil = Math.ceil(scale.toDouble()).toFloat().toInt()
            val density2 = ceil * 2

            var density2_ = com.bumptech.glide.c_2.a_4
            var canvas = com.bumptech.glide.c_2.b
            var d = com.bumptech.glide.c_2.c

            // The cached bitmap and canvas are rebuilt when either is missing or the bitmap is too
            // small in either dimension. A larger cached bitmap is reused as it is, so the bitmap
            // returned may be bigger than 2 * ceil(scale).
            if (density2_ == null || canvas == null ||
                density2 > density2_.bitmap.width || density2 > density2_.bitmap.height
            ) {
                density2_ = GraphicsFactory.createImageBitmap(density2, density2, 1)
                com.bumptech.glide.c_2.a_4 = density2_
                canvas = GraphicsFactory.canvasFor(density2_)
                com.bumptech.glide.c_2.b = canvas
            }

            if (d == null) {
                d = DrawScopeImpl()
                com.bumptech.glide.c_2.c = d
            }

            val paint = d.drawParams
            val layoutDirection = c.cacheParams.layoutDirection
            val bitmap = density2_.bitmap
            // Width float bits go in the high 32 bits and height float bits in the low 32. The
            // mask keeps a sign-extended height from overwriting the width. Example: a 6 x 6
            // bitmap packs as 0x40C0000040C00000.
            val size = (bitmap.width.toFloat().toRawBits().toLong() shl 32) or
                    (bitmap.height.toFloat().toRawBits().toLong() and 0xffffffffL)

            // The shared draw scope's parameters are saved here and put back after drawing, so
            // later users of the cached scope see their own state.
            val density1 = paint.density
            val layoutDirection1 = paint.layoutDirection
            val canvas1 = paint.canvas
            val size1 = paint.size

            paint.density = c
            paint.layoutDirection = layoutDirection
            paint.canvas = canvas
            paint.size = size

            canvas.save()
            DrawCommands.drawRect(d, ColorConstants.Clear, d.size(), 0f, null, 58)
            DrawCommands.drawRect(
                d,
                GraphicsFactory.color(4278190080L),
                (scale.toRawBits().toLong() shl 32) or (scale.toRawBits().toLong() and 0xffffffffL),
                0f,
                null,
                120
            )
            DrawCommands.drawCircle(
                d,
                GraphicsFactory.color(4278190080L),
                scale,
                (scale.toRawBits().toLong() shl 32) or (scale.toRawBits().toLong() and 0xffffffffL),
                null,
                120
            )
            canvas.restore()

            paint.density = density1
            paint.layoutDirection = layoutDirection1
            paint.canvas = canvas1
            paint.size = size1

            // The same bitmap instance is stored statically and drawn over again by later calls,
            // so callers share it.
            return density2_
        }

        @JvmStatic
        fun ShelfComposables.isRtlLanguage(): Boolean {
            // Only these exact tags match, compared without regard to case; regional forms such as
            // "ar-eg" do not match. isRtlLocale gives the same results.
            val language = this.value.lowercase(Locale.ROOT)
            return language == "ar" || language == "fa" || language == "he" || language == "zh-hant" || language == "zh-tw"
        }

        @JvmStatic
        fun ShelfComposables.isRtlLocale(): Boolean {
            return when (this.value.lowercase(Locale.ROOT)) {
                "ar", "fa", "he", "zh-hant", "zh-tw" -> true
                else -> false
            }
        }

        /**
         * "ja" and "ko" match only exactly, while any tag whose first subtag is "zh" matches. For
         * example, "zh-Hant-TW" and "zh" give true, and "ja-JP" gives false.
         */
        @JvmStatic
        fun ShelfComposables.isCjkLanguageTag(): Boolean {
            val languageTag = this.value.lowercase(Locale.ROOT)
            if (languageTag != "ja" && // Japanese
                languageTag != "ko" // Korean
            ) {
                val primary = ShelfComposables(this.value.split("-", limit = 2).first()).value.lowercase(Locale.ROOT)
                if (primary != "zh") {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun ShelfComposables.isCjkTag(): Boolean {
            val lowercase = this.value.lowercase(Locale.ROOT)
            if (lowercase != "ja" && lowercase != "ko") {
                val primary = ShelfComposables(this.value.split("-", limit = 2).first()).value.lowercase(Locale.ROOT)
                if (primary != "zh") {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun KotlinType.expandTypeArguments(): UnwrappedType {
            val kotlinType = this.unwrap()
            // Each bound whose constructor has parameters and a declaration gets its arguments
            // replaced, one projection per declared parameter and in declaration order. Any other
            // kind of unwrapped type throws.
            val result = if (kotlinType is FlexibleType) {
                var lowerBound = kotlinType.lowerBound
                if (lowerBound.constructor.parameters.isNotEmpty() && lowerBound.constructor.declarationDescriptor != null) {
                    lowerBound = KotlinTypeFactory.replace(
                        lowerBound,
                        lowerBound.constructor
                            .parameters
                            .map { parameter -> TypeProjectionImpl(parameter) },
                        null,
                        2
                    )
                }

                var upperBound = kotlinType.upperBound
                if (upperBound.constructor.parameters.isNotEmpty() && upperBound.constructor.declarationDescriptor != null) {
                    upperBound = KotlinTypeFactory.replace(
                        upperBound,
                        upperBound.constructor
                            .parameters
                            .map { parameter -> TypeProjectionImpl(parameter) },
                        null,
                        2
                    )
                }

                KotlinTypeFactory.flexible(lowerBound, upperBound)
            } else if (kotlinType is SimpleType) {
                var simpleType = kotlinType
                if (simpleType.constructor.parameters.isNotEmpty() && simpleType.constructor.declarationDescriptor != null) {
                    simpleType = KotlinTypeFactory.replace(
                        kotlinType,
                        simpleType.constructor
                            .parameters
                            .map { parameter -> TypeProjectionImpl(parameter) },
                        null,
                        2
                    )
                }
                simpleType
            } else {
                throw IllegalBranchException()
            }

            // The result keeps the original type's abbreviation.
            return KotlinTypeFactory.withAbbreviation(result, kotlinType)
        }

        @JvmStatic
        fun builtInsOf(type: KotlinType): KotlinBuiltIns {
            return type.constructor.builtIns
        }

        @JvmStatic
        fun MetadataClass.asAnnotationClass(): JvmClassData {
            val type = JvmClassData.TYPE
            // The cast throws if the extension found is of another type.
            return ExtensionLookup.getExtension(extensions, type) as JvmClassData
        }

        @JvmStatic
        fun MetadataMember.asFunctionDescriptor(): JvmMemberData {
            val type = JvmMemberData.TYPE
            return ExtensionLookup.getExtension(extensions, type) as JvmMemberData
        }

        @JvmStatic
        fun MetadataElement.asCustomType(): JvmElementData {
            val type = JvmElementData.TYPE
            return ExtensionLookup.getExtension(extensions, type) as JvmElementData
        }

        @JvmStatic
        fun KotlinType.toTypeProjection(): TypeProjectionImpl {
            return TypeProjectionImpl(this)
        }

        @JvmStatic
        fun KotlinType.isSubtypeOf(superType: KotlinType): Boolean {
            return KotlinTypeChecker.DEFAULT.isSubtypeOf(this, superType)
        }

        @JvmStatic
        fun pickSuperClassBound(from: TypeParameter): KotlinType {
            // Returns the first bound that is a class, but not an interface or an annotation
            // class. Otherwise it returns the first bound; an empty bound list throws
            // NoSuchElementException.
            for (kotlinType in from.upperBounds) {
                val declarationDescriptor = kotlinType.constructor.declarationDescriptor as? ClassDescriptor
                if (declarationDescriptor != null &&
                    declarationDescriptor.kind !== ClassKind.INTERFACE &&
                    declarationDescriptor.kind !== ClassKind.ANNOTATION_CLASS
                ) {
                    return kotlinType
                }
            }
            return from.upperBounds.first()
        }

        @JvmStatic
        fun hasMatchingUpperBound(
            typeParameter: TypeParameter,
            typeConstructor: TypeConstructor?,
            set: Set<TypeParameter>?
        ): Boolean {
            // True when a bound mentions the parameter itself, as in T : Comparable<T>, and, when
            // typeConstructor is given, that bound's constructor equals it.
            val upperBounds = typeParameter.upperBounds
            if (!upperBounds.isEmpty()) {
                for (kotlinType in upperBounds) {
                    if (dependsOnTypeParameter(
                            kotlinType,
                            typeParameter.defaultType.constructor,
                            set
                        )
                        && (typeConstructor == null || kotlinType.constructor == typeConstructor)
                    ) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun createProjection(type: KotlinType, projectionKind: Variance, typeParameter: TypeParameter?): TypeProjectionImpl {
            // A use-site variance that repeats the parameter's own declared variance becomes
            // INVARIANT. With a null parameter, projectionKind is kept.
            return TypeProjectionImpl(
                type,
                if (typeParameter?.variance == projectionKind) Variance.INVARIANT else projectionKind
            )
        }

        @JvmStatic
        fun collectTypeParameters(
            kotlinType: KotlinType,
            kotlinType2: SimpleType,
            set: LinkedHashSet<TypeParameter>,
            set2: Set<TypeParameter>?
        ) {
            val declarationDescriptor = kotlinType.constructor.declarationDescriptor
            // A type parameter other than kotlinType2's own is collected; if it is kotlinType2
            // itself, its bounds are searched instead. The LinkedHashSet keeps the order of first
            // discovery and ignores repeats.
            if (declarationDescriptor is TypeParameter) {
                if (kotlinType.constructor != kotlinType2.constructor) {
                    set.add(declarationDescriptor)
                } else {
                    for (type in declarationDescriptor.upperBounds) {
                        collectTypeParameters(
                            type,
                            kotlinType2,
                            set,
                            set2
                        )
                    }
                }
            } else {
                val list = (kotlinType.constructor.declarationDescriptor as? ClassDescriptorWithTypeParameters)
                    ?.declaredTypeParameters
                val arguments = kotlinType.arguments.iterator()
                var n = 0
                while (arguments.hasNext()) {
                    val typeProjection = arguments.next()
                    val typeParameter: TypeParameter? = list?.getOrNull(n)
                    // Arguments are skipped when their parameter is in set2, when they are star
                    // projections, when they are already collected, or when they are kotlinType2
                    // itself. Arguments beyond the declared parameter list get a null parameter
                    // and are still visited.
                    if (!(typeParameter != null && set2 != null && set2.contains(typeParameter)
                                || typeProjection.isStarProjection
                                || set.contains(typeProjection.type.constructor.declarationDescriptor)
                                || typeProjection.type.constructor == kotlinType2.constructor)
                    ) {
                        collectTypeParameters(
                            typeProjection.type,
                            kotlinType2,
                            set,
                            set2
                        )
                    }
                    n++
                }
            }
        }

        @JvmStatic
        fun dependsOnTypeParameter(kotlinType: KotlinType, constructor: TypeConstructor, set: Set<TypeParameter>?): Boolean {
            if (kotlinType.constructor == constructor) {
                return true
            }
            val declarationDescriptor = kotlinType.constructor.declarationDescriptor
            val list = (declarationDescriptor as? ClassDescriptorWithTypeParameters)?.declaredTypeParameters
            // Star projections and arguments whose parameter is in set are not followed. Any
            // remaining argument that reaches constructor makes the result true.
            return kotlinType.arguments.withIndex().any { (index, value) ->
                val typeParameter = list?.getOrNull(index)
                if (typeParameter != null && set != null && set.contains(typeParameter) || value.isStarProjection) {
                    false
                } else {
                    dependsOnTypeParameter(value.type, constructor, set)
                }
            }
        }

        @JvmStatic
        fun KotlinType.addAnnotations(newAnnotations: Annotations): KotlinType {
            // When both annotation sets are empty, the same instance is returned without
            // rebuilding the type.
            return if (!this.annotations.isEmpty() || !newAnnotations.isEmpty()
            ) this.unwrap().replaceAttributes(
                KotlinTypeFactory.mergeAnnotations(this.attributes, newAnnotations)
            ) else
                this
        }

        @JvmStatic
        fun KotlinType.makeNullable(): UnwrappedType {
            return TypeUtils.makeNullableAsSpecified(this, true)
        }

        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        fun loadWebViewProviderFactory(): InvocationHandler {
            // From API 28 the class loader comes from ApiCompat. Below that, it is taken from the
            // object returned by WebView's hidden getFactory, and any reflection failure there is
            // rethrown as a RuntimeException.
            val classLoader: ClassLoader? =
                if (Build.VERSION.SDK_INT >= 28) {
                    ApiCompat.webViewClassLoader()
                } else {
                    val factory: Any? = try {
                        val declaredMethod: Method = WebView::class.java.getDeclaredMethod("getFactory")
                        declaredMethod.isAccessible = true
                        declaredMethod.invoke(null)
                    } catch (exception: NoSuchMethodException) {
                        throw RuntimeException(exception)
                    } catch (exception: InvocationTargetException) {
                        throw RuntimeException(exception)
                    } catch (exception: IllegalAccessException) {
                        throw RuntimeException(exception)
                    }
                    factory!!.javaClass.classLoader
                }
            // The glue class is loaded without being initialized. Failures in this lookup or in
            // the invoke escape as the declared exceptions.
            return Class.forName(
                "org.chromium.support_lib_glue.SupportLibReflectionUtil",
                false, classLoader
            )
                .getDeclaredMethod("createWebViewProviderFactory")
                .invoke(null) as InvocationHandler
        }

        @JvmStatic
        fun populateViewStructure(
            structure: ViewStructure,
            node: LayoutNode,
            autofillId: AutofillId,
            packageName: String,
            boundsStore: BoundsStore
        ) {
            val configuration = node.semanticsConfiguration()
            var dataType: AutofillDataType? = null
            var isEditable = false
            var toggleState: ToggleState? = null
            var editableText: AnnotatedText? = null
            var fillableData: FillableData? = null
            var contentType: ContentType? = null
            var selected: Boolean? = null
            var role: Role? = null
            var isPassword = false
            var sensitive = true
            var maxTextLength: Int? = null
            val properties = configuration?.a
            if (properties != null) {
                val keys = properties.keys
                val values = properties.values
                val metadata = properties.metadata
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var index = 0
                    // Visit every occupied slot of the property map.
                    while (true) {
                        var word = metadata[index]
                        // A word holding no byte below 128 is skipped whole. The test picks out
                        // bytes whose high bit is set and low bit clear, using the mask
                        // 0x8080808080808080; when all eight bytes are like that, no slot in the
                        // word passes the check below.
                        if ((word.inv() shl 7 and word and -9187201950435737472L) != -9187201950435737472L) {
                            // The scan covers eight slots per word except the one at lastIndex,
                            // which covers seven. Example: with lastIndex 3, index 1 gives (1 -
                            // 3).inv() = 1, which shifts to 0, so count is 8. Index 3 gives
                            // 0.inv() = -1, which shifts to 1, so count is 7.
                            val count = 8 - ((index - lastIndex).inv() ushr 31)
                            for (slot in 0 until count) {
                                // The low byte of word belongs to the current slot, and only
                                // values below 128 are read as entries. The word is shifted by 8
                                // after each slot, so the next byte comes into place.
                                if ((word and 0xffL) < 128L) {
                                    // Each metadata word covers eight slots, so slot 5 of word 2
                                    // is at position 21 in keys and values.
                                    val position = (index shl 3) + slot
                                    val key = keys[position] as PropertyKey
                                    val value = values[position]
                                    when (key) {
                                        PropertyKeys.ContentDataType -> dataType = value as AutofillDataType
                                        PropertyKeys.ContentDescription -> {
                                            // Only the first content description in the list is
                                            // used.
                                            val description = (value as List<*>).firstOrNull() as String?
                                            if (description != null) {
                                                structure.setContentDescription(description)
                                            }
                                        }
                                        PropertyKeys.ContentType -> contentType = value as ContentType
                                        PropertyKeys.FillableData -> fillableData = value as FillableData
                                        PropertyKeys.EditableText -> editableText = value as AnnotatedText
                                        PropertyKeys.Focused -> structure.setFocused(value as Boolean)
                                        PropertyKeys.MaxTextLength -> maxTextLength = value as Int
                                        PropertyKeys.Password -> isPassword = true
                                        PropertyKeys.SensitiveData -> sensitive = value as Boolean
                                        PropertyKeys.Role -> role = value as Role
                                        PropertyKeys.Selected -> selected = value as Boolean
                                        PropertyKeys.ToggleableState -> toggleState = value as ToggleState
                                        ActionKeys.OnClick -> structure.setClickable(true)
                                        ActionKeys.OnLongClick -> structure.setLongClickable(true)
                                        ActionKeys.RequestFocus -> structure.setFocusable(true)
                                        ActionKeys.SetText -> isEditable = true
                                    }
                                }
                                word = word shr 8
                            }
                            // A short count only happens at lastIndex, so stopping here ends the
                            // scan after the last word.
                            if (count != 8) {
                                break
                            }
                        }
                        if (index == lastIndex) {
                            break
                        }
                        index++
                    }
                }
            }
            var merged: SemanticsConfiguration? = node.semanticsConfiguration()
            // Descendants are merged only when c is set and d is not. A child whose configuration
            // has c set is neither merged nor descended into. A child with d set is merged, but
            // its own children are not. The explicit stack takes children from the end, so the
            // walk is depth-first without recursion.
            if (merged != null && merged.c && !merged.d) {
                merged = merged.c()
                val stack = ObjectVector(((node.children() as ChildList).vector as NodeVector).size)
                stack.addAll(node.children())
                while (stack.isNotEmpty()) {
                    val child = stack.removeAt(stack.size - 1) as LayoutNode
                    val childConfiguration = child.semanticsConfiguration()
                    if (childConfiguration != null && !childConfiguration.c) {
                        merged.e(childConfiguration)
                        if (!childConfiguration.d) {
                            stack.addAll(child.children())
                        }
                    }
                }
            }
            var texts: List<*>? = null
            val mergedProperties = merged?.a
            if (mergedProperties != null) {
                val keys = mergedProperties.keys
                val values = mergedProperties.values
                val metadata = mergedProperties.metadata
                val lastIndex = metadata.size - 2
                if (lastIndex >= 0) {
                    var index = 0
                    while (true) {
                        var word = metadata[index]
                        if ((word.inv() shl 7 and word and -9187201950435737472L) != -9187201950435737472L) {
                            val count = 8 - ((index - lastIndex).inv() ushr 31)
                            for (slot in 0 until count) {
                                if ((word and 0xffL) < 128L) {
                                    val position = (index shl 3) + slot
                                    val key = keys[position] as PropertyKey
                                    val value = values[position]
                                    if (key == PropertyKeys.Disabled) {
                                        structure.setEnabled(false)
                                    } else if (key == PropertyKeys.Text) {
                                        texts = value as List<*>
                                    }
                                }
                                word = word shr 8
                            }
                            if (count != 8) {
                                break
                            }
                        }
                        if (index == lastIndex) {
                            break
                        }
                        index++
                    }
                }
            }
            // The root node, which has no parent, gets virtual id -1; every other node uses its
            // semanticsId.
            var parentId: Int? = node.semanticsId
            if (node.parent() == null) {
                parentId = null
            }
            val virtualId = parentId ?: -1
            AutofillApiHelper.setAutofillId(structure, autofillId, virtualId)
            structure.setId(virtualId, packageName, null, null)
            // An explicit data type wins. Otherwise an editable node gets 1 and a toggleable one
            // gets 2. With none of these, no autofill type is set.
            val autofillType: Int? = if (dataType != null) {
                dataType.type
            } else if (isEditable) {
                1
            } else if (toggleState != null) {
                2
            } else {
                null
            }
            if (autofillType != null) {
                AutofillApiHelper.setAutofillType(structure, autofillType)
            }
            if (editableText != null) {
                AutofillApiHelper.setAutofillValue(structure, AutofillApiHelper.textValue(editableText.text))
            }
            // This runs after the editable text value, so when both are present, fillableData's
            // value is the last one set.
            if (fillableData != null) {
                AutofillApiHelper.setAutofillValue(structure, fillableData.value)
            }
            if (contentType != null) {
                val hints = ContentTypeHints.hints(contentType)
                if (hints != null) {
                    AutofillApiHelper.setAutofillHints(structure, hints)
                }
            }
            boundsStore.rects.withRect(node.semanticsId, StructureAction(1, structure))
            if (selected != null) {
                structure.setSelected(selected)
            }
            // Toggle state takes priority over selected. A selected flag only makes the node
            // checkable when there is no role, or when role.value is not 4.
            if (toggleState != null) {
                structure.setCheckable(true)
                structure.setChecked(toggleState == ToggleState.On)
            } else if (selected != null && (role == null || role.value != 4)) {
                structure.setCheckable(true)
                structure.setChecked(selected)
            }
            // The !! throws if ContentTypes.Password maps to no hints; only its first hint is
            // searched for.
            val passwordHint = ContentTypeHints.hints(ContentTypes.Password)!!.first()
            val hasPasswordHint = contentType != null &&
                    ContentTypeHints.hints(contentType)?.contains(passwordHint) == true
            // The Password property counts whatever its value. sensitive starts as true, so the
            // structure is marked sensitive unless SensitiveData is present and false and no
            // password marker or password hint is found.
            val isSensitive = isPassword || hasPasswordHint
            AutofillApiHelper.setDataIsSensitive(structure, isSensitive || sensitive)
            structure.setVisibility(
                if (!(node.nodes.outerCoordinator as NodeCoordinator).h1()) View.VISIBLE else View.INVISIBLE
            )
            // The class name is set several times, and the last one wins: TextView for text, then
            // a role-based name for leaf nodes, then EditText for editable nodes.
            if (texts != null) {
                val size = texts.size
                var text = ""
                for (index in 0 until size) {
                    val annotated = texts[index] as AnnotatedText
                    text = g0_2.q(StringBuilders.builderOf(text), annotated.text, '\n')
                }
                structure.setText(text)
                structure.setClassName("android.widget.TextView")
            }
            if (node.children().isEmpty() && role != null) {
                val className = RoleMapping.className(role.value)
                if (className != null) {
                    structure.setClassName(className)
                }
            }
            if (isEditable) {
                structure.setClassName("android.widget.EditText")
                // A max text length is only passed on API 28 and above, and only for editable
                // nodes.
                if (Build.VERSION.SDK_INT >= 28 && maxTextLength != null) {
                    ApiCompat.setMaxTextLength(structure, maxTextLength)
                }
                if (isSensitive) {
                    AutofillApiHelper.setPasswordInput(structure)
                }
            }
        }

        @JvmStatic
        fun suppressLayout(group: ViewGroup, suppress: Boolean) {
            if (Build.VERSION.SDK_INT >= 29) {
                io.sentry.android.replay.util.DialogWindows.n(group, suppress)
                return
            }
            // Below API 29 the call is tried, and the first NoSuchMethodError turns it off for all
            // later calls.
            if (canUseReplayUtil) {
                try {
                    io.sentry.android.replay.util.DialogWindows.n(group, suppress)
                } catch (e: NoSuchMethodError) {
                    canUseReplayUtil = false
                }
            }
        }

        @JvmStatic
        fun FqName.tail(prefix: FqName): FqName {
            var result = this
            val name = fqName
            val prefixName = prefix.fqName
            // Example: a.b.c with prefix a.b gives c, and a name equal to the prefix gives ROOT.
            // The name a.bc with prefix a.b is returned unchanged, because the character after the
            // prefix is not '.'. With a root prefix, the name is always returned unchanged.
            if (this != prefix && !prefixName.isRoot()) {
                val nameString = name.fqName
                val prefixString = prefixName.fqName
                if (!nameString.startsWith(prefixString) || nameString[prefixString.length] != '.') {
                    return this
                }
            }
            if (!prefixName.isRoot()) {
                if (this == prefix) {
                    return FqName.ROOT
                }
                result = FqName(name.fqName.substring(prefixName.fqName.length + 1))
            }
            return result
        }

        @JvmStatic
        fun handlePopup(
            offsetProvider: OffsetProvider,
            referencePoint: ReferencePoint,
            content: ComposableEvent,
            composer: Composer,
            changed: Int
        ) {
            val impl = composer as ComposerImpl
            impl.startRestartGroup(-1090171650)
            // Bit 8 of changed chooses an instance comparison over an equality comparison for
            // offsetProvider.
            var dirty = if ((changed and 6) == 0) {
                (if (if ((changed and 8) == 0) impl.changed(offsetProvider) else impl.changedInstance(offsetProvider)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (impl.changed(referencePoint)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (impl.changedInstance(content)) 256 else 128)
            }
            // The body can only be skipped when all three arguments read "unchanged" with bit 0
            // clear; for example, dirty = 2 | 16 | 128 = 146.
            if (impl.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                // The position provider is rebuilt when referencePoint or offsetProvider is marked
                // or found changed.
                val invalid = ((dirty and 0x70) == 32) or
                        ((dirty and 0xe) == 4 || (dirty and 8) != 0 && impl.changed(offsetProvider))
                var provider = impl.rememberedValue()
                if (invalid || provider === ComposerDefaults.Empty) {
                    provider = HandlePositionProvider(referencePoint, offsetProvider)
                    impl.updateRememberedValue(provider)
                }
                Popups.popup(
                    provider as HandlePositionProvider,
                    null,
                    PopupOptions(false, SecurePolicy.Inherit, false),
                    content,
                    impl,
                    ((dirty shl 3) and 0x1c00) or 0x180,
                    2
                )
            } else {
                impl.skipToGroupEnd()
            }
            val scope = impl.endRestartGroup()
            if (scope != null) {
                // The restart block captures the original changed value, not dirty.
                scope.block = HandlePopupRecompose(changed, 0, offsetProvider, referencePoint, content)
            }
        }

        @JvmStatic
        fun lazyList(
            modifier: Modifier,
            state: ListState,
            contentPadding: ContentPadding,
            isVertical: Boolean,
            flingBehavior: FlingBehavior,
            userScrollEnabled: Boolean,
            interactionSource: Interactions,
            horizontalAlignment: HorizontalAlignment?,
            verticalArrangement: VerticalArrangement?,
            verticalAlignment: VerticalAlignment?,
            horizontalArrangement: HorizontalArrangement?,
            content: Function1<*, *>,
            composer: Composer,
            changed: Int,
            changed1: Int,
            defaults: Int
        ) {
            val impl = composer as ComposerImpl
            impl.startRestartGroup(924924659)
            var dirty = if ((changed and 6) == 0) (if (impl.changed(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (impl.changed(state)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (impl.changed(contentPadding)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (impl.changed(false)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or (if (impl.changed(isVertical)) 16384 else 8192)
            }
            if ((changed and 0x30000) == 0) {
                dirty = dirty or (if (impl.changed(flingBehavior)) 131072 else 65536)
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (impl.changed(userScrollEnabled)) 1048576 else 524288)
            }
            if ((changed and 0xc00000) == 0) {
                dirty = dirty or (if (impl.changed(interactionSource)) 8388608 else 4194304)
            }
            if ((changed and 0x6000000) == 0) {
                dirty = dirty or 0x2000000
            }
            // Bits 0x200, 0x400, 0x800 and 0x1000 of defaults mark the last four layout arguments
            // as defaulted. Those arguments become null and their dirty bits are forced to 0b11.
            val defaultHorizontalAlignment = defaults and 0x200
            var horizontalAlignmentValue = horizontalAlignment
            if (defaultHorizontalAlignment != 0) {
                dirty = dirty or 0x30000000
            } else if ((changed and 0x30000000) == 0) {
                dirty = dirty or (if (impl.changed(horizontalAlignment)) 536870912 else 268435456)
            }
            val defaultVerticalArrangement = defaults and 0x400
            var dirty1 = if (defaultVerticalArrangement != 0) {
                changed1 or 6
            } else if ((changed1 and 6) == 0) {
                changed1 or (if (impl.changed(verticalArrangement)) 4 else 2)
            } else {
                changed1
            }
            val defaultVerticalAlignment = defaults and 0x800
            if (defaultVerticalAlignment != 0) {
                dirty1 = dirty1 or 0x30
            } else if ((changed1 and 0x30) == 0) {
                dirty1 = dirty1 or (if (impl.changed(verticalAlignment)) 32 else 16)
            }
            val defaultHorizontalArrangement = defaults and 0x1000
            if (defaultHorizontalArrangement != 0) {
                dirty1 = dirty1 or 0x180
            } else if ((changed1 and 0x180) == 0) {
                dirty1 = dirty1 or (if (impl.changed(horizontalArrangement)) 256 else 128)
            }
            if ((changed1 and 0xc00) == 0) {
                dirty1 = dirty1 or (if (impl.changedInstance(content)) 2048 else 1024)
            }
            val verticalArrangementValue: VerticalArrangement?
            val verticalAlignmentValue: VerticalAlignment?
            val horizontalArrangementValue: HorizontalArrangement?
            if (impl.shouldExecute(dirty and 1, (dirty and 0x12492493) != 306783378 || (dirty1 and 0x493) != 1170)) {
                impl.startDefaults()
                val masked: Int
                if ((changed and 1) != 0 && !impl.defaultsInvalid()) {
                    impl.skipToGroupEnd()
                    // The ninth argument's bits (0x0e000000), which were set without any
                    // comparison above, are cleared before the bits are repacked.
                    masked = dirty and 0x0e000000.inv()
                    verticalArrangementValue = verticalArrangement
                    verticalAlignmentValue = verticalAlignment
                    horizontalArrangementValue = horizontalArrangement
                } else {
                    masked = dirty and 0x0e000000.inv()
                    if (defaultHorizontalAlignment != 0) {
                        horizontalAlignmentValue = null
                    }
                    verticalArrangementValue = if (defaultVerticalArrangement != 0) null else verticalArrangement
                    verticalAlignmentValue = if (defaultVerticalAlignment != 0) null else verticalAlignment
                    horizontalArrangementValue = if (defaultHorizontalArrangement != 0) null else horizontalArrangement
                }
                impl.endDefaults()
                // Shifting by 3 moves state's bits (0x70) into the first slot (0xe), so the same
                // invalidation test can be used as for a first argument.
                val shifted = masked shr 3
                val stateBits = shifted and 0xe
                val providerBits = stateBits or ((dirty1 shr 6) and 0x70)
                val latestContent = RuntimeFunctions.rememberUpdatedState(content, impl)
                // The comparison runs only when state's bits are 0 or at least 8. The value 4
                // forces a rebuild without comparing, and 2 or 6 means no rebuild.
                val providerInvalid = (((providerBits and 0xe) xor 6) > 4 && impl.changed(state)) || (providerBits and 6) == 4
                var providerValue = impl.rememberedValue()
                val empty = ComposerDefaults.Empty
                if (providerInvalid || providerValue === empty) {
                    val range = IntRangeHolder()
                    // Both ends of the range start at Int.MAX_VALUE until the item provider
                    // updates them.
                    range.start = SnapshotIntState(Int.MAX_VALUE)
                    range.end = SnapshotIntState(Int.MAX_VALUE)
                    val policy = RuntimeMarker.StructuralEquality
                    val latestState = RuntimeFunctions.derivedStateOf(
                        policy,
                        com.stripe.android.paymentsheet.paymentdatacollection.ach.e_2(latestContent, 15)
                    )
                    val providerState: State = RuntimeFunctions.derivedStateOf(
                        policy,
                        LazyItemsFactory(latestState, state, range, 20)
                    )
                    // A property reference to the derived state is what gets remembered, so every
                    // read of itemProvider goes through the current derived value.
                    providerValue = providerState::value
                    impl.updateRememberedValue(providerValue)
                }
                val itemProvider = providerValue as KProperty0<*>
                // Shifting by 9 moves isVertical's bits (0xe000) into the second slot (0x70); the
                // semantics object is rebuilt when state or isVertical changes.
                val shiftedMore = masked shr 9
                val semanticsBits = stateBits or (shiftedMore and 0x70)
                val stateInvalid = (((semanticsBits and 0xe) xor 6) > 4 && impl.changed(state)) || (semanticsBits and 6) == 4
                val semanticsInvalid = ((((semanticsBits and 0x70) xor 0x30) > 32 && impl.changed(isVertical)) ||
                        (semanticsBits and 0x30) == 32) or stateInvalid
                var semanticsValue = impl.rememberedValue()
                if (semanticsInvalid || semanticsValue === empty) {
                    semanticsValue = ListSemantics(state, isVertical)
                    impl.updateRememberedValue(semanticsValue)
                }
                val semanticState = semanticsValue as LayoutSemanticState
                var scopeValue = impl.rememberedValue()
                // The coroutine scope has no keys, so it is created once and kept for as long as
                // this slot stays in the composition.
                if (scopeValue === empty) {
                    scopeValue = RuntimeFunctions.createCoroutineScope(impl)
                    impl.updateRememberedValue(scopeValue)
                }
                val coroutineScope = scopeValue as CoroutineScope
                val graphicsContext = impl.consume(LocalValues.GraphicsContext) as GraphicsContext
                // No sticky placement is used in inspection mode.
                val stickyPlacement: StickyPlacement? =
                    if (!(impl.consume(LocalValues.InspectionMode) as Boolean)) StickyPlacements.Default else null
                val shiftedChanged1 = dirty1 shl 18
                // The bits of every measure-policy input are repacked into one word, one slot per
                // input. An input is compared with changed() only when its bits say neither "same"
                // nor "different".
                val policyBits = (masked and 0xfff0) or (shiftedMore and 0x380000) or (shiftedChanged1 and 0x1c00000) or
                        (shiftedChanged1 and 0xe000000) or ((dirty1 shl 27) and 0x70000000)
                val policyInvalid =
                    ((((policyBits and 0x70) xor 0x30) > 32 && impl.changed(state)) || (policyBits and 0x30) == 32) or
                            ((((policyBits and 0x380) xor 0x180) > 256 && impl.changed(contentPadding)) || (policyBits and 0x180) == 256) or
                            ((((policyBits and 0x1c00) xor 0xc00) > 2048 && impl.changed(false)) || (policyBits and 0xc00) == 2048) or
                            ((((policyBits and 0xe000) xor 0x6000) > 16384 && impl.changed(isVertical)) || (policyBits and 0x6000) == 16384) or
                            impl.changed(0) or
                            ((((policyBits and 0x380000) xor 0x180000) > 1048576 && impl.changed(horizontalAlignmentValue)) ||
                                    (policyBits and 0x180000) == 1048576) or
                            ((((policyBits and 0x1c00000) xor 0xc00000) > 8388608 && impl.changed(verticalAlignmentValue)) ||
                                    (policyBits and 0xc00000) == 8388608) or
                            ((((policyBits and 0xe000000) xor 0x6000000) > 67108864 && impl.changed(horizontalArrangementValue)) ||
                                    (policyBits and 0x6000000) == 67108864) or
                            ((((policyBits and 0x70000000) xor 0x30000000) > 536870912 && impl.changed(verticalArrangementValue)) ||
                                    (policyBits and 0x70000000) == 536870912) or
                            impl.changed(graphicsContext) or impl.changed(stickyPlacement)
                var policyValue = impl.rememberedValue()
                if (policyInvalid || policyValue === empty) {
                    policyValue = ListMeasurePolicy(
                        state,
                        isVertical,
                        contentPadding,
                        itemProvider,
                        verticalArrangementValue,
                        horizontalArrangementValue,
                        coroutineScope,
                        graphicsContext,
                        stickyPlacement,
                        horizontalAlignmentValue,
                        verticalAlignmentValue
                    )
                    impl.updateRememberedValue(policyValue)
                }
                val measurePolicy = policyValue as LayoutMeasurePolicy
                val orientation = if (isVertical) Orientation.Vertical else Orientation.Horizontal
                val beyondBoundsModifier: Modifier
                if (userScrollEnabled) {
                    // The two branches use distinct replace-group keys, so the remembered bounds
                    // state only lives in the composition while user scrolling is enabled.
                    impl.startReplaceGroup(-2077147368)
                    val boundsInvalid = ((((shifted and 0xe) xor 6) > 4 && impl.changed(state)) || (shifted and 6) == 4) or
                            impl.changed(0)
                    var boundsValue = impl.rememberedValue()
                    if (boundsInvalid || boundsValue === empty) {
                        boundsValue = ListBeyondBoundsState(state)
                        impl.updateRememberedValue(boundsValue)
                    }
                    beyondBoundsModifier = LazyLayouts.beyondBounds(
                        boundsValue as ListBeyondBoundsState,
                        state.boundsInfo,
                        orientation
                    )
                    impl.end(false)
                } else {
                    impl.startReplaceGroup(-2076718545)
                    impl.end(false)
                    beyondBoundsModifier = Modifiers.Empty
                }
                LazyLayouts.layout(
                    itemProvider,
                    Scrolling.scrollable(
                        LazyLayouts.layoutSemantics(
                            modifier.then(state.remeasureModifier).then(state.layoutAwaitModifier),
                            itemProvider,
                            semanticState,
                            orientation,
                            userScrollEnabled
                        ).then(beyondBoundsModifier).then(state.animator.modifier),
                        state,
                        orientation,
                        interactionSource,
                        userScrollEnabled,
                        flingBehavior,
                        state.scrollInteractions,
                        null
                    ),
                    state.prefetchState,
                    measurePolicy,
                    impl,
                    0
                )
            } else {
                impl.skipToGroupEnd()
                // When the body is skipped, the caller's own arguments are passed on to the
                // restart block.
                verticalArrangementValue = verticalArrangement
                verticalAlignmentValue = verticalAlignment
                horizontalArrangementValue = horizontalArrangement
            }
            val scope = impl.endRestartGroup()
            if (scope != null) {
                scope.block = com.stripe.android.paymentsheet.ui.k_2(
                    modifier, state, contentPadding, isVertical, flingBehavior, userScrollEnabled,
                    interactionSource, horizontalAlignmentValue, verticalArrangementValue, verticalAlignmentValue,
                    horizontalArrangementValue, content, changed, changed1, defaults
                )
            }
        }

        @JvmStatic
        fun provideAnchorHolder(
            modifier: Modifier,
            local: ProvidableLocal,
            content: ComposableEvent,
            composer: Composer,
            changed: Int
        ) {
            val impl = composer as ComposerImpl
            impl.startRestartGroup(-714464401)
            var dirty = if ((changed and 6) == 0) (if (impl.changed(modifier)) 4 else 2) or changed else changed
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (impl.changed(local)) 32 else 16)
            }
            val defaultBits = changed and 0x180
            val defaultContent = DefaultContents.Content
            if (defaultBits == 0) {
                dirty = dirty or (if (impl.changedInstance(defaultContent)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (impl.changedInstance(content)) 2048 else 1024)
            }
            if (impl.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
                // This state is created once, starts as null and uses referential equality, so
                // assigning an equal but distinct object still counts as a change.
                var stateValue = impl.rememberedValue()
                if (stateValue === ComposerDefaults.Empty) {
                    val policy = RuntimeMarker.ReferentialEquality
                    val mutableState = SnapshotMutableState(null, policy)
                    impl.updateRememberedValue(mutableState)
                    stateValue = mutableState
                }
                val holderState = stateValue as MutableState<Any?>
                // Shifting by 6 moves defaultContent's bits (0x380) into the first slot (0xe)
                // expected by rememberSelectionState.
                val holder = rememberSelectionState(defaultContent, impl, (dirty shr 6) and 0xe)
                RuntimeFunctions.provideLocal(
                    local.provides(holder),
                    Lambdas.rememberComposableLambda(
                        274270255,
                        com.stripe.android.common.taptoadd.ui.i_2(modifier, holderState, content, holder, 8),
                        impl
                    ),
                    impl,
                    56
                )
            } else {
                impl.skipToGroupEnd()
            }
            val scope = impl.endRestartGroup()
            if (scope != null) {
                scope.block = ProviderRecompose(modifier, local, content, changed, 4)
            }
        }

        @JvmStatic
        fun selectionHandle(
            offsetProvider: OffsetProvider,
            isStartHandle: Boolean,
            direction: TextDirection,
            handlesCrossed: Boolean,
            minTouchTargetSize: Long,
            lineHeight: Float,
            modifier: Modifier,
            composer: Composer,
            changed: Int
        ) {
            val impl = composer as ComposerImpl
            impl.startRestartGroup(-466280168)
            var dirty = if ((changed and 6) == 0) {
                (if (if ((changed and 8) == 0) impl.changed(offsetProvider) else impl.changedInstance(offsetProvider)) 4 else 2) or changed
            } else {
                changed
            }
            if ((changed and 0x30) == 0) {
                dirty = dirty or (if (impl.changed(isStartHandle)) 32 else 16)
            }
            if ((changed and 0x180) == 0) {
                dirty = dirty or (if (impl.changed(direction.ordinal)) 256 else 128)
            }
            if ((changed and 0xc00) == 0) {
                dirty = dirty or (if (impl.changed(handlesCrossed)) 2048 else 1024)
            }
            if ((changed and 0x6000) == 0) {
                dirty = dirty or 0x2000
            }
            if ((changed and 0x180000) == 0) {
                dirty = dirty or (if (impl.changed(modifier)) 1048576 else 524288)
            }
            val touchTargetSize: Long
            // Skipping is only possible when the bits for offsetProvider, isStartHandle,
            // direction, handlesCrossed and modifier all read "unchanged" and bit 0 is clear; for
            // example, 0x82492 passes.
            if (impl.shouldExecute(dirty and 1, (0x82493 and dirty) != 533650)) {
                impl.startDefaults()
                val masked: Int
                if ((changed and 1) != 0 && !impl.defaultsInvalid()) {
                    impl.skipToGroupEnd()
                    // The minTouchTargetSize bits (0xe000) were set unconditionally above and are
                    // dropped here before reuse.
                    masked = dirty and 0xe000.inv()
                    touchTargetSize = minTouchTargetSize
                } else {
                    masked = dirty and 0xe000.inv()
                    // The caller's minTouchTargetSize is used as given, and that value is also
                    // what the restart block receives.
                    touchTargetSize = minTouchTargetSize
                }
                impl.endDefaults()
                // The start handle sits on the left in LTR text when the handles aren't crossed,
                // or in RTL text when they are; the end handle takes the other side. Example: LTR
                // with crossed handles puts the start handle on the right.
                val isLeft = if (isStartHandle) {
                    direction == TextDirection.Ltr && !handlesCrossed || direction == TextDirection.Rtl && handlesCrossed
                } else {
                    !(direction == TextDirection.Ltr && !handlesCrossed || direction == TextDirection.Rtl && handlesCrossed)
                }
                val anchor = if (isLeft) UiElements.leftHandleAnchor else UiElements.rightHandleAnchor
                val providerBits = masked and 0xe
                val semanticsInvalid = ((masked and 0x70) == 32) or
                        (providerBits == 4 || (masked and 8) != 0 && impl.changedInstance(offsetProvider)) or
                        impl.changed(isLeft)
                var semanticsValue = impl.rememberedValue()
                if (semanticsInvalid || semanticsValue === ComposerDefaults.Empty) {
                    semanticsValue = HandleSemantics(offsetProvider, isStartHandle, isLeft)
                    impl.updateRememberedValue(semanticsValue)
                }
                val semanticsModifier = SemanticsModifiers.semantics(modifier, false, semanticsValue as Function1<*, *>)
                val viewConfiguration = impl.consume(LocalValues.ViewConfiguration) as ViewConfiguration
                handlePopup(
                    offsetProvider,
                    anchor,
                    Lambdas.rememberComposableLambda(
                        1365123137,
                        HandleContent(viewConfiguration, touchTargetSize, isLeft, semanticsModifier, offsetProvider),
                        impl
                    ),
                    impl,
                    providerBits or 0x180
                )
            } else {
                impl.skipToGroupEnd()
                touchTargetSize = minTouchTargetSize
            }
            val scope = impl.endRestartGroup()
            if (scope != null) {
                scope.block = SelectionHandleRecompose(
                    offsetProvider, isStartHandle, direction, handlesCrossed, touchTargetSize, lineHeight, modifier, changed
                )
            }
        }

        @JvmStatic
        fun defaultSelectionHandle(
            changed: Int,
            composer: Composer,
            visible: Function0<*>,
            modifier: Modifier,
            isStartHandle: Boolean
        ) {
            val impl = composer as ComposerImpl
            impl.startRestartGroup(2111672474)
            // visible and isStartHandle are always compared, whatever changed says about them.
            val dirty = (if ((changed and 6) == 0) (if (impl.changed(modifier)) 4 else 2) or changed else changed) or
                    (if (impl.changedInstance(visible)) 32 else 16) or
                    (if (impl.changed(isStartHandle)) 256 else 128)
            if (impl.shouldExecute(dirty and 1, (dirty and 0x93) != 146)) {
                Spacers.spacer(
                    impl,
                    UiElements.drawWith(
                        androidx.compose.foundation.layout.b_2.n(modifier, HandleSize.width, HandleSize.height),
                        HandleDrawing(visible, isStartHandle, 0)
                    )
                )
            } else {
                impl.skipToGroupEnd()
            }
            val scope = impl.endRestartGroup()
            if (scope != null) {
                scope.block = DefaultHandleRecompose(modifier, visible, isStartHandle, changed, 0)
            }
        }

        @JvmStatic
        fun saveIdToken(context: Context?, value: String?) {
            // Holding the class lock keeps two callers from writing at the same time. Nothing is
            // written if either flag is already marked or context is null. Errors are swallowed,
            // so a failed save is silent.
            synchronized(ComposeUtils::class.java) {
                if (!StoreFlags.isMarked("xxxwww_v2") && !StoreFlags.isMarked("umidtk") && context != null) {
                    try {
                        val encoded = io.sentry.config.ValueBase.f(io.sentry.config.ValueBase.e(), value)
                        val map = HashMap<String, Any?>()
                        map["umidtk"] = encoded
                        Storage.save(context, "xxxwww_v2", map)
                    } catch (e: Throwable) {
                    }
                }
            }
        }

        @JvmStatic
        suspend fun <T> Task<T>.await(): T {
            // When g() is true, the call returns without suspending. A non-null e() is thrown, a
            // canceled task becomes a CancellationException, and otherwise f() is returned. On
            // this path the task must be a TaskImpl.
            if (g()) {
                val exception = e()
                if (exception != null) {
                    throw exception
                }
                if ((this as TaskImpl<*>).canceled) {
                    throw CancellationException("Task $this was cancelled normally.")
                }
                return f()
            }
            // The listener runs on DirectTaskExecutor and resumes the continuation.
            return suspendCancellableCoroutine { continuation ->
                a(DirectTaskExecutor, TaskCompletionListener(continuation))
            }
        }

        @JvmStatic
        fun hashBundleId(bundleID: String, key: String): HashedKey {
            val keyBytes = key.encodeToByteArray()
            val idBytes = bundleID.encodeToByteArray()
            val digest = Digest()
            // The bundle id is fed in before the key, and swapping them changes the hash.
            digest.update(idBytes.size, idBytes)
            digest.update(keyBytes.size, keyBytes)
            val hash = digest.digest()
            val chars = CharArray(32)
            var position = 0
            // Only the first 16 digest bytes are used, giving 32 hex characters. Masking after the
            // shift undoes sign extension: byte 0xA5 (-91) gives the indexes 10 and 5.
            for (index in 0 until 16) {
                val b = hash[index].toInt()
                chars[position] = HexChars.DIGITS[(b shr 4) and 0xf]
                chars[position + 1] = HexChars.DIGITS[b and 0xf]
                position += 2
            }
            return HashedKey(String(chars), keyBytes)
        }

    }
}
