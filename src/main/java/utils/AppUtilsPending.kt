/*
 * Gathers unrelated helpers as static members of one private companion; they share no state. Some
 * turn loose input into objects, such as a relative link string, a pointer event in JSON, or a
 * Kotlin type mapped to a serializer. The link and event parsers return null instead of throwing.
 * Others build values for libraries: a provider config, a member reference string, a view model
 * fetched by its default key, and a Realm property record with packed flags. In the Compose part,
 * ObserveLifecycleWhen remembers a scope for BindLifecycleObserver, and RedeemConfirmContent lays
 * out a confirm body above two ActionButtons.
 */
package utils

import android.graphics.PointF
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import client.ClientSettings
import input.ValueSource
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.modules.SerializersModule
import notes.NoteViewModel
import notes.NoteViewModelFactory
import org.json.JSONObject
import provider.ProviderConfig
import redeem.ButtonCornerRadius
import redeem.RedeemConfirmState
import redeem.RedeemStatus
import redeem.attrColor
import redeem.mixColor
import uikit.withCallback
import kotlin.reflect.KClass
import kotlin.reflect.KType

/** Members of AppUtils that nothing in the app calls; moved out unchanged: they need library internals (kotlinx.serialization, kotlin-reflect, Lifecycle, Compose runtime, Realm interop) or classes that exist nowhere. */
private class AppUtilsPending {
    companion object {
    abstract fun readValue(source: ValueSource): Any?
    abstract fun accepts(source: ValueSource): Boolean
        @JvmStatic
        fun createProviderConfig(context: Context): ProviderConfig {
            // Only the application context is kept, so the config doesn't hold on to the caller's
            // Activity.
            val applicationContext = context.applicationContext
            // The pipeline splits on commas, trims each piece, drops empty pieces and dedupes
            // through toSet. For example, " a, b,,a" would give the set {a, b}.
            val entries = "".split(',')
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .toSet()
            return ProviderConfig(7, ClientSettings(applicationContext, entries))
        }

        /**
         * A relative reference that passes bc.a_2.b comes back wrapped in q00.m; every other input
         * gives null, and nothing is thrown.
         */
        @JvmStatic
        fun parseRelativeUrl(href: String?): q00.m? {
            // Uri.parse doesn't reject malformed input. Absolute URIs fail the require and, like
            // any failure building the result, come back as null.
            if (!bc.a_2.b(href)) return null
            val uri = Uri.parse(href)
            return try {
                require(uri.isRelative)
                q00.m(uri)
            } catch (e: Exception) {
                null
            }
        }

        @JvmStatic
        fun resolveKotlinType(typeResolver: SerializersModule, type: KType, failOnMissing: Boolean): KSerializer<*>? {
            // The type is split into its root class, its nullability and its argument types. The
            // first two choose both the lookup and the final nullable wrap.
            val rootClass = px.c1_2.j(type)
            val isMarkedNullable = type.isMarkedNullable
            // A star projection has no type, so requireNotNull throws IllegalArgumentException
            // with this message. This is the one case where the method throws instead of returning
            // null.
            val typeArguments = type.arguments.map { projection ->
                requireNotNull(projection.type) {
                    "Star projections in type arguments are not allowed, but had ${projection.type}"
                }
            }

            // First phase: a non-generic type goes to lx.k_2.a when non-null or lx.k_2.b when
            // nullable, and a generic type to lx.k_2.c or lx.k_2.d along with its argument types.
            val cachedSerializer = if (typeArguments.isEmpty()) {
                // A class that passes px.c1_2.i and has a contextual serializer in the module
                // skips the first phase and is handled by the second.
                if (px.c1_2.i(rootClass) && typeResolver.getContextual(rootClass) != null) {
                    null
                } else if (!isMarkedNullable) {
                    lx.k_2.a.t(rootClass)
                } else {
                    lx.k_2.b.t(rootClass)
                }
            } else {
                if (!isMarkedNullable) {
                    lx.k_2.c.a(rootClass, typeArguments)
                } else {
                    lx.k_2.d.a(rootClass, typeArguments)
                }.getOrNull()
            }
            // A first-phase hit is returned without the .nullable wrap that the second phase adds,
            // because the nullable or non-null lookup was already chosen above.
            if (cachedSerializer != null) {
                return cachedSerializer
            }

            // Second phase for a non-generic class: a.a_2.B is tried first, then the module's
            // contextual serializer, and a PolymorphicSerializer comes last.
            val resolvedSerializer = if (typeArguments.isEmpty()) {
                a.a_2.B(rootClass) ?: run {
                    typeResolver.getContextual(rootClass)
                    // Used as a last resort only, for classes that pass px.c1_2.i.
                        ?: if (px.c1_2.i(rootClass)) PolymorphicSerializer(rootClass) else null
                }
            } else {
                // For a generic class, serializers for all the type arguments are resolved first,
                // with failOnMissing passed along. A null there ends the whole call with null.
                val serializers = a.a_2.C(typeResolver, typeArguments, failOnMissing) ?: return null
                a.a_2.r(rootClass, serializers) { typeArguments[0].classifier }
                    ?: if (px.c1_2.i(rootClass)) PolymorphicSerializer(rootClass) else null
            }
            if (resolvedSerializer != null) {
                // Example: for a type written as List<String>?, a serializer found here is wrapped
                // with .nullable so that it also accepts null. For List<String>, it is returned as
                // it is.
                return if (isMarkedNullable) resolvedSerializer.nullable else resolvedSerializer
            }
            // Reached only when neither phase found anything: for example, a class that fails
            // px.c1_2.i and has no contextual or generated serializer.
            return null
        }

        @JvmStatic
        fun parsePointerEvent(rawJson: String?): uz.o_2? {
            // A null or malformed string throws here and yields null. Missing fields don't throw:
            // optBoolean gives false, and optDouble gives NaN coordinates.
            val eventJson = try {
                JSONObject(rawJson)
            } catch (e: Exception) {
                null
            }

            return if (eventJson != null) {
                // Arguments are positional: the defaultPrevented flag, then the start, current and
                // offset points, and last whatever tt.c_2.L reads from "interactiveElement".
                uz.o_2(
                    eventJson.optBoolean("defaultPrevented"),
                    PointF(eventJson.optDouble("startX").toFloat(), eventJson.optDouble("startY").toFloat()),
                    PointF(eventJson.optDouble("currentX").toFloat(), eventJson.optDouble("currentY").toFloat()),
                    PointF(eventJson.optDouble("offsetX").toFloat(), eventJson.optDouble("offsetY").toFloat()),
                    tt.c_2.L(eventJson, "interactiveElement"),
                )
            } else {
                null
            }
        }

        @JvmStatic
        fun buildMemberReference(classDescriptor: bu.f_2, jvmDescriptor: String): String {
            // au.d_2.g may return null. In that case the name is computed by zd.f_2.w from the
            // descriptor, with yu.h_2.d, instead of from a class id.
            val classId = au.d_2.g(mv.d_2.g(classDescriptor).a)
            val internalName = if (classId != null) {
                nv.b_2.e(classId)
            } else {
                zd.f_2.w(classDescriptor, yu.h_2.d)
            }
            // The two parts are joined with a single dot and nothing is escaped. For example, an
            // internal name N and a descriptor D give "N.D".
            return "$internalName.$jvmDescriptor"
        }

        @JvmStatic
        fun provideNoteViewModel(viewModelStoreOwner: ViewModelStoreOwner): NoteViewModel {
            val provider = a8.i_2(viewModelStoreOwner, NoteViewModelFactory.DEFAULT, f6.a_2.b)
            val modelClass = NoteViewModel::class
            // The store key comes from the qualified name. Local and anonymous classes have none,
            // so they are refused.
            val className = modelClass.qualifiedName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
            // The key is built only from the class's qualified name, so every call asks the
            // provider under the same key. The cast throws ClassCastException if the stored object
            // is not a NoteViewModel.
            return provider.w("androidx.lifecycle.ViewModelProvider.DefaultKey:$className", modelClass) as NoteViewModel
        }

        /**
         * effects run with the remembered d6.d_2 as receiver, through BindLifecycleObserver.
         * enabled and key are read only as remember keys, alongside the owner.
         */
        @JvmStatic
        @Composable
        fun ObserveLifecycleWhen(
            enabled: Boolean?,
            key: Any?,
            lifecycleOwner: LifecycleOwner = LocalLifecycleOwner.current,
            effects: d6.d_2.() -> Unit,
        ) {
            // Changing enabled, key or owner makes a new scope. That restarts
            // BindLifecycleObserver's effect, which swaps the observer.
            val scope = remember(enabled, key, lifecycleOwner) {
                d6.d_2(lifecycleOwner.lifecycle)
            }

            BindLifecycleObserver(lifecycleOwner, scope, effects)
        }

        /**
         * Split from ObserveLifecycleWhen so that the observer's lifetime follows the owner and
         * scope keys of DisposableEffect.
         */
        @JvmStatic
        @Composable
        fun BindLifecycleObserver(
            lifecycleOwner: LifecycleOwner,
            scope: d6.d_2,
            effects: d6.d_2.() -> Unit,
        ) {
            // Effects run on every ON_START. A lifecycle that is already started replays ON_START
            // when the observer is added, so they also run right after first composition.
            DisposableEffect(lifecycleOwner, scope) {
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_START) {
                        scope.effects()
                    }
                }
                // The observer is added inside the effect, so it exists only while this composable
                // is in the composition with the same owner and scope.
                lifecycleOwner.lifecycle.addObserver(observer)

                // When the owner or scope changes, DisposableEffect disposes the old effect before
                // starting the new one. The old observer is therefore removed before its
                // replacement is added, and stale observers cannot run effects too.
                onDispose {
                    lifecycleOwner.lifecycle.removeObserver(observer)
                }
            }
        }

        @JvmStatic
        @Composable
        fun RedeemConfirmContent(
            request: RedeemConfirmState,
            onConfirm: () -> Unit,
            onCancel: () -> Unit,
        ) {
            // Both colors come from theme attributes, so they follow the current theme.
            // secondaryColor fills both buttons.
            val primaryColor = attrColor(R.attr.theme_wd_text_primary)
            val secondaryColor = attrColor(R.attr.theme_wd_bg_gray100)
            // Control chars stand in for the two values, so their positions can be found and the
            // values bolded. Translations may put the values in either order.
            val bodyTextTemplate = stringResource(R.string.redeem_confirm_body, "\u0001", "\u0002")

            val columnModifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
            // the returned modifier is not used
            columnModifier.withCallback { }

            Column(
                modifier = columnModifier,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    stringResource(R.string.redeem_confirm_title),
                    color = primaryColor,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(20.dp))
                Text(
                    buildAnnotatedString {
                        var cursor = 0
                        // The cursor grows on every pass, so the loop always ends. A placeholder
                        // that occurs twice is filled both times, because each search starts at
                        // the cursor.
                        while (cursor < bodyTextTemplate.length) {
                            // Takes whichever placeholder comes first from the cursor. A
                            // placeholder missing from the template means that value is not shown.
                            val nextPlaceholder = listOf(
                                bodyTextTemplate.indexOf("\u0001", startIndex = cursor)
                                    .takeIf { it >= 0 }?.let { it to ("\u0001" to request.primaryText) },
                                bodyTextTemplate.indexOf("\u0002", startIndex = cursor)
                                    .takeIf { it >= 0 }?.let { it to ("\u0002" to request.secondaryText) },
                            ).filterNotNull().minByOrNull { it.first }

                            // When no placeholder remains after the cursor, the rest is appended
                            // plain. This also covers a template with neither placeholder, which
                            // is then shown unchanged.
                            if (nextPlaceholder == null) {
                                append(bodyTextTemplate.substring(cursor))
                                break
                            }

                            append(bodyTextTemplate.substring(cursor, nextPlaceholder.first))
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(nextPlaceholder.second.second)
                            }
                            // Moves past the placeholder: second.first is the placeholder string
                            // itself, so its length of 1 is added to its index.
                            cursor = nextPlaceholder.first + nextPlaceholder.second.first.length
                        }
                    },
                    lineHeight = 22.sp,
                    fontSize = 16.sp,
                    color = primaryColor,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    stringResource(R.string.redeem_confirm_note),
                    color = attrColor(R.attr.theme_wd_text_disable),
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(24.dp))

                // Shows a spinner while redeeming and takes taps only while confirming, so a
                // second submit can't start.
                ActionButton(
                    label = stringResource(R.string.redeem_confirm_action),
                    textColor = colorResource(R.color.brand_wd),
                    backgroundColor = secondaryColor,
                    isLoading = request.status == RedeemStatus.REDEEMING,
                    enabled = request.status == RedeemStatus.CONFIRMING,
                    tag = "screen.redeem_book.confirm",
                    onClick = onConfirm,
                )
                // Both buttons share the same dimming and press handling through ActionButton;
                // only the label, the colors, the loading flag and the tag differ.
                Spacer(Modifier.height(12.dp))
                // Also disabled during redeeming, so the request can't be cancelled mid-flight.
                ActionButton(
                    label = stringResource(R.string.label_cancel),
                    textColor = primaryColor,
                    backgroundColor = secondaryColor,
                    isLoading = false,
                    enabled = request.status == RedeemStatus.CONFIRMING,
                    tag = "screen.redeem_book.cancel",
                    onClick = onCancel,
                )
            }
        }

        @JvmStatic
        @Composable
        fun ActionButton(
            label: String,
            textColor: Color,
            backgroundColor: Color,
            isLoading: Boolean,
            enabled: Boolean,
            tag: String,
            onClick: () -> Unit,
        ) {
            // The same source is passed to clickable, so collectIsPressedAsState sees its presses.
            val interactionSource = remember { MutableInteractionSource() }
            // Reading isPressed recomposes the button when a press starts or ends, so the colors
            // below change while a finger is held down.
            val isPressed by interactionSource.collectIsPressedAsState()
            // disabled or pressed buttons are drawn with mixed colors
            val isDimmed = !(enabled && !isPressed)
            // Dimmed when disabled or pressed. Enabled and not pressed gives false; enabled and
            // pressed, or disabled, gives true. The background is then mixed with the theme's
            // white.
            val resolvedBackgroundColor = if (isDimmed) {
                mixColor(backgroundColor, attrColor(R.attr.theme_bg_color_white))
            } else {
                backgroundColor
            }
            // Mixed against the already dimmed background, so text and background fade together.
            val resolvedTextColor = if (isDimmed) mixColor(textColor, resolvedBackgroundColor) else textColor

            // clip comes before background, so the fill is drawn with rounded corners. In the
            // other order, the fill would keep its square corners.
            val buttonModifier = Modifier
                .fillMaxWidth()
                .height(50.dp)
                .clip(RoundedCornerShape(ButtonCornerRadius))
                .background(resolvedBackgroundColor)
                .withCallback { tag }

            // indication = null turns off the default ripple, so the pressed look comes from the
            // color mixing above. When enabled is false, taps are ignored.
            Box(
                modifier = buttonModifier.clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = enabled,
                    role = Role.Button,
                    onClick = onClick,
                ),
                contentAlignment = Alignment.Center,
            ) {
                // The spinner replaces the label, but taps depend only on enabled. In
                // RedeemConfirmContent, loading and enabled never hold at the same time.
                if (isLoading) {
                    CircularProgressIndicator(
                        Modifier.size(20.dp),
                        color = colorResource(R.color.brand_wd),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        text = label,
                        color = resolvedTextColor,
                        fontSize = 16.sp,
                    )
                }
            }
        }

        @JvmStatic
        fun createRealmProperty(
            propertyName: String?,
            type: io.github.zentelin.krdb.internal.interop.v_2,
            collectionType: io.github.zentelin.krdb.internal.interop.f_2,
            linkedClass: KClass<*>?,
            isPrimaryKey: Boolean,
            isNullable: Boolean,
        ): io.github.zentelin.krdb.internal.interop.s {
            // A linked class without a RealmObjectCompanion is a hard error
            // (IllegalStateException). Non-link properties get an empty link target.
            val linkTarget = linkedClass?.let { clazz ->
                dr.c_2.a(clazz)?.a()
                    ?: error("Could not find RealmObjectCompanion for: ${clazz.qualifiedName}")
            }

            // The last argument packs the flags: 1 for a primary key and 2 for nullable. A
            // nullable primary key gives 3, a nullable non-key gives 2, and neither gives 0.
            return io.github.zentelin.krdb.internal.interop.s(
                propertyName,
                "",
                type,
                collectionType,
                linkTarget ?: "",
                "",
                (io.github.zentelin.krdb.internal.interop.y_2.b.value as io.github.zentelin.krdb.internal.interop.t_2).a,
                (if (isPrimaryKey) 1 else 0) or (if (isNullable) 2 else 0)
            )
        }

    }
}
