package app.util8

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Path
import android.util.TypedValue
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import app.integrity.ProviderFactory
import com.google.android.gms.internal.measurement.b4_2
import com.stripe.android.financialconnections.lite.c_2
import app.http.ApiClient
import app.http.PathEncoder
import app.http.Payload
import app.ui.sheet2.FileKey
import app.descriptors.Config
import app.dispatch3.SwitchFunction
import app.compose.ComposeRuntime
import app.compose.Composer2
import app.compose.ComposerSlots
import direction.DelayedTask
import direction.TextSpan
import io.sentry.android.navigation.SentryNavigationListener
import java.nio.charset.Charset
import java.util.Arrays
import kotlin.math.abs
import app.talnenia.functions.ByteDecoder
import app.talnenia.functions.StringUtils
import app.reporting.FlagProvider
import app.descriptorutils.AvailabilityStatus
import app.epub.LiteralMatcher
import app.navigation.NavBuilderState
import app.navigation.NavController
import org.json.JSONObject
import app.overrides.EngineVoice
import app.saveable.ShelfComposables
import entity.store.serializers.FileEntity
import entity.store.serializers.LicenseType
import app.util7.CssEscaper
import app.collections.CollectionUtils
import app.modifier.RecordFactoryG
import app.reader5.ReaderViewportWindowSlice
import app.reader5.ShelfDao
import app.reader5.ViewportSlice
import app.builtins.BuiltinNames
import app.builtins.DownloadListener
import app.jvmtypes.Artifact
import app.jvmtypes.JvmType
import app.jvmtypes.MappingMode
import app.jvmtypes.PrimitiveJvmType
import app.theme.LegacyHeader
import app.layout.ComposeNodeLookup
import app.util2.ComposeUtils
import app.body.Body
import app.body.TransformedResource
import app.typemapping.ByteUtils
import app.saver.LambdaSaver
import app.pathdata.PathNode
import app.credentials.DomError
import app.credentials.exceptions.DomCredentialException
import app.credentials.exceptions.TypedCredentialException
import app.credentials.parsing.CredentialParsingException
import app.parameters.ParameterValues
import app.declarations.AppStartupChecker
import app.declarations.CardLayout
import app.declarations.ClassDescriptorNode
import app.javadescriptors.JavaClassNode
import app.javadescriptors.JavaMethodNode
import app.primitives.PrimitiveKind
import app.mappingconfig.TypeMappingConfig
import app.errors.ObjectHolder
import app.json.Analytics
import app.injection.WidgetVersionEntity
import app.css.QueueRecordFactory
import app.url.ResourceRef
import app.url.TtsConfig

/** Members of BaseValue that nothing in the app calls; moved out unchanged: they need Compose runtime and
 * Navigation internals, Sentry navigation, kotlin-reflect descriptors and JVM type mapping, AndroidX Credentials
 * internals, Material motion/attribute internals, Ktor parameters and Readium CSS injection classes, which exist
 * nowhere in the project. */
private class BaseValuePending {
    companion object {
        @JvmStatic
        fun rememberSentryNavigation(hosts: Array<NavController>, composer: Composer2): NavBuilderState {
            val activity = composer.consume(LocalContext) as Context
            // rememberSaved gets its own copy of the hosts array as its inputs.
            val inputs = Arrays.copyOf(hosts, hosts.size)
            val saver = LambdaSaver(21, SwitchFunction(27), c_2(activity, 3))
            val contextChanged = composer.changed(activity)
            var factory = composer.rememberedValue()
            // The factory is rebuilt only when the context changes or nothing has been remembered
            // yet. Otherwise the remembered one is reused.
            if (contextChanged || factory === ComposerSlots.empty) {
                factory = ProviderFactory(activity, 9)
                composer.updateRememberedValue(factory)
            }
            val navigationBuilder =
                ShelfComposables.rememberSaved(inputs, saver, factory as () -> Any?, composer, 0, 4) as NavBuilderState

            for (host in hosts) {
                navigationBuilder.impl.navigatorProvider.addNavigator(host)
            }

            // These three groups must be closed by the three endGroup calls below, in reverse
            // order. Their keys must stay constant between compositions.
            composer.startGroup(-941334997)
            composer.startGroup(-2071393061)
            val isEnabled = ComposeRuntime.rememberUpdated(true, composer)
            val isEnableTracing = ComposeRuntime.rememberUpdated(true, composer)

            val sentryListener = SentryNavigationListener(
                enableNavigationBreadcrumbs = isEnabled.value as Boolean,
                enableNavigationTracing = isEnableTracing.value as Boolean
            )
            composer.startGroup(-1995447566)
            // The listener is recreated on every composition. rememberUpdated keeps the effect
            // pointing at the latest instance.
            val listenerState = ComposeRuntime.rememberUpdated(sentryListener, composer)

            val lifecycleOwner = (composer.consume(LocalLifecycleOwner) as LifecycleOwner).lifecycle

            // Registers the listener while the lifecycle and the navigation state stay the same
            ComposeRuntime.disposableEffect(
                lifecycleOwner,
                navigationBuilder,
                FileKey(navigationBuilder, lifecycleOwner, listenerState, 1),
                composer
            )
            composer.endGroup(false)
            composer.endGroup(false)
            composer.endGroup(false)

            return navigationBuilder
        }

        @JvmStatic
        fun resolveIntAttr(context: Context, attrRes: Int, defaultInteger: Int): Int {
            var resolvedInt = defaultInteger
            val resolvedAttribute = LegacyHeader.resolveTypedValue(context, attrRes)
            // Only decimal integers are accepted. Hex, boolean or missing values fall back to
            // defaultInteger.
            if (resolvedAttribute != null && resolvedAttribute.type == TypedValue.TYPE_INT_DEC) {
                resolvedInt = resolvedAttribute.data
            }
            return resolvedInt
        }

        @JvmStatic
        fun resolveMotionEasing(context: Context, easingAttr: Int, defaultInterpolator: TimeInterpolator): TimeInterpolator {
            val easingInfo = TypedValue()
            if (!context.theme.resolveAttribute(easingAttr, easingInfo, true)) {
                return defaultInterpolator
            } else {
                // With resolveRefs true, an @interpolator reference also resolves to a string: its
                // file path, with resourceId set.
                require(easingInfo.type == TypedValue.TYPE_STRING) {
                    "Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes."
                }

                val easing = easingInfo.string.toString()
                if (!isFunctionCall(easing, "cubic-bezier") && !isFunctionCall(easing, "path")) {
                    // Any string that is neither cubic-bezier(...) nor path(...) is loaded as an
                    // interpolator resource through resourceId.
                    return AnimationUtils.loadInterpolator(context, easingInfo.resourceId)
                } else if (isFunctionCall(easing, "cubic-bezier")) {
                    val controlPoints = easing.substring("cubic-bezier".length + 1, easing.length - 1).split(",")
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                    require(controlPoints.size == 4) { "Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + controlPoints.size }

                    val controlX1 = parseControlPoint(controlPoints, 0)
                    val controlY1 = parseControlPoint(controlPoints, 1)
                    val controlX2 = parseControlPoint(controlPoints, 2)
                    val controlY2 = parseControlPoint(controlPoints, 3)
                    return PathInterpolator(controlX1, controlY1, controlX2, controlY2)
                } else if (isFunctionCall(easing, "path")) {
                    val pathString = easing.substring("path".length + 1, easing.length - 1)
                    val path = Path()
                    val nodes = CssEscaper.parsePathNodes(pathString)

                    try {
                        PathNode.applyToPath(nodes, path)
                    } catch (e: RuntimeException) {
                        // The wrapped exception carries the path text, so a bad theme value can be
                        // found.
                        throw RuntimeException("Error in parsing $pathString", e)
                    }

                    return PathInterpolator(path)
                } else {
                    throw IllegalArgumentException("Invalid motion easing type: $easing")
                }
            }
        }

        @JvmStatic
        fun isOffsetInsideBounds(o1: RecordFactoryG, offset: Long): Boolean {
            // A detached node is never treated as containing the offset.
            val isAttached = o1.node.isAttached

            if (isAttached) {
                val boundsNode = ComposeNodeLookup.layoutNodeOf(o1).H.d
                val nodeCoords = boundsNode as androidx.compose.ui.node.a_2
                if (nodeCoords.X.n) {
                    // Packed offsets keep x in the high and y in the low 32 bits
                    val left = nodeCoords.T(0L)
                    val x0 = Float.fromBits((left shr 32).toInt())
                    val y0 = Float.fromBits((left and 0xFFFFFFFFL).toInt())
                    val y1 = y0 + (o1.size and 0xFFFFFFFFL).toInt()
                    val x = Float.fromBits((offset shr 32).toInt())
                    val y = Float.fromBits((offset and 0xFFFFFFFFL).toInt())
                    // Both edges are inclusive. The width and height come from the integer halves
                    // of size, and the origin and the offset are unpacked as float bits.
                    return x0 <= x && x <= x0 + (o1.size shr 32).toInt() && y0 <= y && y <= y1
                }
            }
            return false
        }

        @JvmStatic
        @Throws(CredentialParsingException::class)
        fun toCredentialException(type: DomError, errorMessage: String?, exception: Exception): Exception {
            // A typed exception gets the DOM error type appended after a slash, and a DOM
            // exception is rebuilt with the given type. Any other exception is not converted but
            // thrown as CredentialParsingException.
            return if (exception is TypedCredentialException) {
                val newType = "androidx.credentials.TYPE_CREATE_PUBLIC_KEY_CREDENTIAL_DOM_EXCEPTION/" + type.type
                val converted = TypedCredentialException(newType, errorMessage, 1)
                require(newType.isNotEmpty()) { "type must not be empty" }
                converted
            } else if (exception is DomCredentialException) {
                DomCredentialException(type, errorMessage)
            } else {
                throw CredentialParsingException()
            }
        }

        @JvmStatic
        fun createSubRange(viewport: ViewportSlice, startIdx: Int, endIdx: Int, repo: ShelfDao, count: Int): ReaderViewportWindowSlice? {
            val start = b4_2.l(startIdx, 0, count)
            val end = b4_2.l(endIdx, 0, count)

            // Returns null when the two bounds, after passing through b4_2.l with count, leave an
            // empty or reversed range.
            return if (start >= end) {
                null
            } else {
                ReaderViewportWindowSlice(viewport.item, start, end, viewport.tag, repo)
            }
        }

        @JvmStatic
        fun toStringListMap(parameters: ParameterValues): Payload {
            val builder = ApiClient(2)
            parameters.names().forEach { k ->
                val vs = parameters.getAll(k) ?: emptyList()
                val encodedKey = PathEncoder.encode(k, 0, 0, 15)
                val encodedValues = vs.map { v ->
                    PathEncoder.encode(v, 0, 0, 11)
                }
                builder.appendAll(encodedKey, encodedValues)
            }
            return builder.build()
        }

        @JvmStatic
        fun hasConflictingValueParameters(superDescriptor: CardLayout, subDescriptor: CardLayout): Boolean {
            if (subDescriptor is JavaMethodNode && superDescriptor is AppStartupChecker) {
                subDescriptor.valueParameters.size
                superDescriptor.valueParameters.size
                val subParameters = subDescriptor.originalMethod().valueParameters
                val superParameters = superDescriptor.original().valueParameters
                // zip stops at the shorter list. Returns true when exactly one side of a pair maps
                // to a primitive JVM type.
                for ((sub, super_) in subParameters.zip(superParameters)) {
                    val subIsPrimitive = mapParameterType(subDescriptor as AppStartupChecker, sub) is PrimitiveJvmType
                    if (subIsPrimitive != (mapParameterType(superDescriptor, super_) is PrimitiveJvmType)) {
                        return true
                    }
                }
            }
            return false
        }

        @JvmStatic
        fun findCauseOfType(e: Throwable): Throwable? {
            // Walks the cause chain and returns the first ObjectHolder, or null when the chain
            // ends without one.
            return if (ObjectHolder::class.java.isInstance(e)) {
                e
            } else {
                e.cause?.let { findCauseOfType(it) }
            }
        }

        @JvmStatic
        fun parseLocalizedString(o: Any?, flagProvider: FlagProvider?): TextSpan? {
            if (o == null) return null
            if (o is String) return TextSpan(o, null)

            if (o is JSONObject) {
                val obj = o
                val map = mutableMapOf<String, DelayedTask>()
                val keys = obj.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = Analytics.stringOrNull(obj, key)
                    // Non-string entries are reported and skipped. An empty JSONObject yields a
                    // TextSpan with an empty map.
                    if (value == null) {
                        io.sentry.config.ValueBase.y(flagProvider, TextSpan::class.java, "invalid localized string object", 8)
                        continue
                    }
                    map[key] = DelayedTask(value)
                }
                return TextSpan(map)
            }

            // Any other type is reported and yields null.
            io.sentry.config.ValueBase.y(flagProvider, TextSpan::class.java, "invalid localized string object", 12)
            return null
        }

        @JvmStatic
        fun createCssInjectedResource(
            resource: Body,
            charset: Charset,
            readiumCss: QueueRecordFactory,
            selectedPrefs: ResourceRef,
            assetsBaseHref: TtsConfig,
            queuePosition: Boolean
        ): TransformedResource {
            val cssInjectorTransformer =
                WidgetVersionEntity(charset, readiumCss, resource, assetsBaseHref, selectedPrefs, queuePosition, null, 1)
            return TransformedResource(resource, cssInjectorTransformer)
        }

        @JvmStatic
        fun indexOfNearest(element: LiteralMatcher, needle: String, prefix: String, hint: Int): Int? {
            val text = element.text
            // Whitespace is stripped from the needle and the prefix but not from the text. A
            // needle that is only whitespace returns null.
            val query = removeWhitespace(needle)
            if (query.isEmpty()) return null

            val CAP = 32
            val matches = mutableListOf<Int>()
            var cursor = 0
            // Only the first 32 occurrences are collected, so a closer match further on is never
            // seen. Because cursor advances by 1, overlapping matches count, e.g. "aa" in "aaa"
            // gives 0 and 1.
            while (matches.size < CAP) {
                val i = StringUtils.indexOf(text, query, cursor, false, 4)
                if (i < 0) break
                matches.add(i)
                cursor = i + 1
            }
            if (matches.isEmpty()) return null

            val p = removeWhitespace(prefix).let { t ->
                if (t.isEmpty()) return@let emptyList<Int>()
                matches.filter { m ->
                    m >= t.length && ByteDecoder.regionMatches(text, t, false, m - t.length, 0, t.length)
                }
            }
            // If no match is directly preceded by the prefix, or the prefix is blank, every match
            // is a candidate again.
            val pool = p.ifEmpty { matches }
            // Ties keep the earlier index: matches 10 and 50 with hint 30 are both 20 away, so 10
            // is returned.
            return pool.minByOrNull { m -> abs(m - hint) } // score=proximity
        }

        @JvmStatic
        fun mapParameterType(f: AppStartupChecker, ktType: Config): JvmType {
            val isPropRemove = f.name.asString() == "remove"
            val config = TypeMappingConfig.defaultConfig
            // A single-parameter "remove" whose Int parameter overrides an Object one is mapped as nullable
            if (isPropRemove && f.valueParameters.size == 1 &&
                AvailabilityStatus.propertyIfAccessor(f).containingDeclaration !is JavaClassNode &&
                !DownloadListener.isSpecial(f)
            ) {
                val t = (CollectionUtils.singleElement(f.original().valueParameters) as Config).type
                val mode = MappingMode.standard
                val mapped = ByteUtils.mapType(t, mode, config) as JvmType
                val primitive = if (mapped is PrimitiveJvmType) mapped else null
                if ((primitive?.primitiveType) == PrimitiveKind.INT) {
                    val superFun = EngineVoice.findOverridden(f)
                    if (superFun != null) {
                        val superType = (CollectionUtils.singleElement(superFun.original().valueParameters) as Config).type
                        val superValueParameterType = ByteUtils.mapType(superType, mode, config) as JvmType
                        val superD = superFun.containingDeclaration
                        if (AvailabilityStatus.fqNameUnsafe(superD) == BuiltinNames.fqNames.collection &&
                            superValueParameterType is Artifact && superValueParameterType.internalName == "java/lang/Object"
                        ) {
                            return ByteUtils.mapType(ComposeUtils.makeNullable2(ktType.type), MappingMode.standard, config) as JvmType
                        }
                    }
                }
            }
            // Only single-parameter functions declared in a class can reach the nullable mapping
            // below.
            if (f.valueParameters.size != 1) {
                return ByteUtils.mapType(ktType.type, MappingMode.standard, config) as JvmType
            }
            val owner = f.containingDeclaration
            val ownerClass = if (owner is ClassDescriptorNode) owner else null
            if (ownerClass == null) {
                return ByteUtils.mapType(ktType.type, MappingMode.standard, config) as JvmType
            }
            val classifier = (CollectionUtils.singleElement(f.valueParameters) as Config).type.typeConstructor().declaration()
            val parameterClass = if (classifier is ClassDescriptorNode) classifier else null
            // The parameter's type must be the owner's own class, and the owner must be known to
            // DownloadListener.specialOrNull.
            if (parameterClass == null || DownloadListener.specialOrNull(ownerClass) == null ||
                AvailabilityStatus.fqNameSafe(ownerClass) != AvailabilityStatus.fqNameSafe(parameterClass)
            ) {
                return ByteUtils.mapType(ktType.type, MappingMode.standard, config) as JvmType
            }
            return ByteUtils.mapType(ComposeUtils.makeNullable2(ktType.type), MappingMode.standard, config) as JvmType
        }

        @JvmStatic
        fun hasTrialFlag(entity: FileEntity, kind: LicenseType): Boolean {
            // A null trialFlag is compared as 0.
            return (entity.trialFlag ?: 0L) == kind.trialFlag
        }
    }
}
