package app.ui2

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.AttrRes
import androidx.core.graphics.applyCanvas
import androidx.core.graphics.createBitmap
import androidx.core.graphics.drawable.toDrawable
import analytics.AuthErrorInfo
import app.error.ApiException
import app.tts4.TtsConfig
import com.pelnetec.talnenia.R
import org.json.JSONObject
import timber.log.Timber
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.util.Spliterator
import java.util.Spliterators
import java.util.stream.Stream
import java.util.stream.StreamSupport
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import io.ktor.client.request.HttpRequestBuilder

/** Top-level functions of UiUtils.kt that nothing in the app calls; moved out unchanged: they need Compose, Readium, kotlin-reflect and other libraries' internals. */

/**
 * Replaces the progress drawable and gives the new one the previous drawable's bounds, if those were not empty.
 */
fun ProgressBar.setProgressDrawablePreservingBounds(newProgressDrawable: Drawable?) {
    val oldBounds = progressDrawable?.copyBounds()?.takeIf { !it.isEmpty }

    progressDrawable = newProgressDrawable
    if (oldBounds != null) newProgressDrawable?.bounds = oldBounds
}

fun vy.n_2.toStream(type: Class<*>): Stream<*> {
    val spliterator = Spliterators.spliteratorUnknownSize(
        vy.v_2(this, type), Spliterator.ORDERED or Spliterator.NONNULL or Spliterator.DISTINCT
    )
    return StreamSupport.stream(spliterator, false)
}

fun resolveDrawable(context: Context, attr: Int): Drawable? {
    val typedValue = TypedValue()
    if (!context.theme.resolveAttribute(attr, typedValue, true)) return null

    return when {
        // With no resource, data is taken as a color and wrapped in a ColorDrawable.
        typedValue.resourceId == 0 -> typedValue.data.toDrawable()

        // XML drawables are inflated with the context theme, so theme attributes inside them
        // resolve.
        typedValue.string?.endsWith(".xml") == true ->
            context.resources.getXml(typedValue.resourceId).use { Drawable.createFromXml(context.resources, it, context.theme) }

        else -> iy.d_2.r(context, typedValue.resourceId)
    }
}

fun String.toLowerCaseAscii(): String = buildString(length) {
    for (i in indices) {
        val c = get(i)
        // Only A–Z change, so the result doesn't depend on locale and non-ASCII letters stay as
        // they are: "ÄB" becomes "Äb".
        append(if (c in 'A'..'Z') c.lowercaseChar() else c)
    }
}

fun topLevelFqName(shortName: fv.f_2): fv.c_2 =
    fv.c_2(fv.d_2(shortName.b(), fv.c_2.c.a, shortName))

fun wrapContentType(hint: String?) = v1.g_2(lg.b_2.x(hint))

/**
 * Vertical lazy list. A set bit in [defaults] selects the default for the matching argument.
 */
fun verticalLazyList(
    modifier: androidx.compose.ui.Modifier?,
    state: j0.t_2?,
    contentPadding: h0.i1_2?,
    verticalArrangement: h0.h_2?,
    horizontalAlignment: u1.d_2?,
    flingBehavior: d0.q0_2?,
    userScrollEnabled: Boolean,
    overscrollEffect: b0.l?,
    content: Function1<*, *>?,
    composer: g1.o_2,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as g1.t_2
    composerImpl.a0(53695811)
    // Each argument owns a 3-bit slot in dirty. It gets 4 when composerImpl.g sees a difference
    // and 2 otherwise. A slot already filled in changed is kept as passed.
    var dirty = if ((changed and 6) == 0) (if (composerImpl.g(modifier)) 4 else 2) or changed else changed
    var currentState = state
    dirty = dirty or (if ((defaults and 2) == 0 && composerImpl.g(state)) 32 else 16)
    val paddingDefault = defaults and 4
    var currentPadding = contentPadding
    if (paddingDefault != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        dirty = dirty or (if (composerImpl.g(contentPadding)) 256 else 128)
    }
    dirty = dirty or 0xc00
    var currentArrangement = verticalArrangement
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if ((defaults and 0x10) == 0 && composerImpl.g(verticalArrangement)) 16384 else 8192)
    }
    dirty = dirty or 0x2cb0000 or (if (composerImpl.i(content)) 536870912 else 268435456)
    val currentFling: d0.q0_2?
    val currentOverscroll: b0.l?
    val currentAlignment: u1.d_2?
    var userScroll = userScrollEnabled
    // 306783378 is 0x12492492, the 2 bit of every 3-bit slot from bit 1 up, with bit 0 clear. The
    // mask picks those bits plus bit 0, so this argument is false only when every slot reported 2
    // and bit 0 of dirty is clear.
    if (composerImpl.P(dirty and 1, (0x12492493 and dirty) != 306783378)) {
        composerImpl.U()
        val finalDirty: Int
        // When bit 0 of changed is set and z() is false, the arguments are used as passed and no
        // defaults are built.
        if ((changed and 1) != 0 && !composerImpl.z()) {
            composerImpl.S()
            if ((defaults and 2) != 0) {
                dirty = dirty and 0x70.inv()
            }
            // 0xf1c7ffff clears bits 18–20 and 25–27 before the slots are repacked for c9.a_2.e. A
            // default arrangement also clears its slot, 0xe000.
            finalDirty = (if ((defaults and 0x10) != 0) dirty and 0xe000.inv() else dirty) and 0xf1c7ffff.toInt()
            currentAlignment = horizontalAlignment
            currentFling = flingBehavior
            currentOverscroll = overscrollEffect
        } else {
            if ((defaults and 2) != 0) {
                currentState = j0.v_2.a(0, composerImpl, 3)
                dirty = dirty and 0x70.inv()
            }
            if (paddingDefault != 0) {
                currentPadding = h0.k1_2(0f, 0f, 0f, 0f)
            }
            if ((defaults and 0x10) != 0) {
                val defaultArrangement = h0.i_2.c
                dirty = dirty and 0xe000.inv()
                currentArrangement = defaultArrangement
            }
            val defaultAlignment = u1.c_2.m
            val scrollState = y.v2_2.a(composerImpl)
            val scrollStateChanged = composerImpl.g(scrollState)
            var remembered = composerImpl.M()
            // The stored object is rebuilt only when scrollState differs or the slot holds
            // g1.n_2.a. Otherwise the remembered instance is reused.
            if (scrollStateChanged || remembered === g1.n_2.a) {
                remembered = d0.k_2(scrollState)
                composerImpl.j0(remembered)
            }
            val fling = remembered as d0.k_2
            currentOverscroll = b0.v1_2.a(composerImpl)
            finalDirty = dirty and 0xf1c7ffff.toInt()
            currentAlignment = defaultAlignment
            currentFling = fling
            userScroll = true
        }
        composerImpl.r()
        // true is passed for the vertical case. The last two flag words move each finalDirty slot
        // to the callee's positions with shifts and masks.
        c9.a_2.e(
            modifier, currentState, currentPadding, true, currentFling, userScroll, currentOverscroll,
            currentAlignment, currentArrangement, null, null, content, composerImpl,
            (finalDirty and 0xe) or 0x6000 or (finalDirty and 0x70) or (finalDirty and 0x380) or 0x30180c00,
            ((finalDirty shr 12) and 0xe) or ((finalDirty shr 18) and 0x1c00),
            6400
        )
    } else {
        composerImpl.S()
        currentFling = flingBehavior
        currentOverscroll = overscrollEffect
        currentAlignment = horizontalAlignment
    }
    val scope = composerImpl.s()
    if (scope != null) {
        // The stored object keeps the original changed and defaults, not dirty.
        scope.d = b1.t0_2(
            modifier, currentState, currentPadding, currentArrangement, currentAlignment, currentFling,
            userScroll, currentOverscroll, content, changed, defaults, 2
        )
    }
}

/**
 * Horizontal lazy list. A set bit in [defaults] selects the default for the matching argument.
 */
fun horizontalLazyList(
    modifier: androidx.compose.ui.Modifier?,
    state: j0.t_2?,
    contentPadding: h0.i1_2?,
    horizontalArrangement: h0.f_2?,
    verticalAlignment: u1.h_2?,
    flingBehavior: d0.q0_2?,
    userScrollEnabled: Boolean,
    overscrollEffect: b0.l?,
    content: Function1<*, *>?,
    composer: g1.o_2,
    changed: Int,
    defaults: Int
) {
    val composerImpl = composer as g1.t_2
    composerImpl.a0(-1884325601)
    val modifierDefault = defaults and 1
    var currentModifier = modifier
    var dirty = when {
        // When the modifier default is selected, 6 fills its slot, so the modifier is not
        // compared.
        modifierDefault != 0 -> changed or 6
        (changed and 6) == 0 -> (if (composerImpl.g(modifier)) 4 else 2) or changed
        else -> changed
    }
    // Unlike the vertical list, state and padding are always compared here, whatever defaults
    // holds.
    dirty = dirty or (if (composerImpl.g(state)) 32 else 16) or (if (composerImpl.g(contentPadding)) 256 else 128) or 0xc00
    var currentArrangement = horizontalArrangement
    if ((changed and 0x6000) == 0) {
        dirty = dirty or (if ((defaults and 0x10) == 0 && composerImpl.g(horizontalArrangement)) 16384 else 8192)
    }
    dirty = dirty or 0xb0000 or (if (composerImpl.h(userScrollEnabled)) 8388608 else 4194304) or 0x2000000 or
            (if (composerImpl.i(content)) 536870912 else 268435456)
    val currentFling: d0.q0_2?
    val currentOverscroll: b0.l?
    val currentAlignment: u1.h_2?
    if (composerImpl.P(dirty and 1, (0x12492493 and dirty) != 306783378)) {
        composerImpl.U()
        val finalDirty: Int
        if ((changed and 1) != 0 && !composerImpl.z()) {
            composerImpl.S()
            finalDirty = (if ((defaults and 0x10) != 0) dirty and 0xe000.inv() else dirty) and 0xf1c7ffff.toInt()
            currentAlignment = verticalAlignment
            currentFling = flingBehavior
            currentOverscroll = overscrollEffect
        } else {
            if (modifierDefault != 0) {
                currentModifier = u1.n_2.a
            }
            if ((defaults and 0x10) != 0) {
                val defaultArrangement = h0.i_2.a
                dirty = dirty and 0xe000.inv()
                currentArrangement = defaultArrangement
            }
            currentAlignment = u1.c_2.j
            val scrollState = y.v2_2.a(composerImpl)
            val scrollStateChanged = composerImpl.g(scrollState)
            var remembered = composerImpl.M()
            if (scrollStateChanged || remembered === g1.n_2.a) {
                remembered = d0.k_2(scrollState)
                composerImpl.j0(remembered)
            }
            val fling = remembered as d0.k_2
            currentOverscroll = b0.v1_2.a(composerImpl)
            finalDirty = dirty and 0xf1c7ffff.toInt()
            currentFling = fling
        }
        composerImpl.r()
        // false is passed here. Alignment and arrangement go in the other two parameter positions
        // from the vertical call.
        c9.a_2.e(
            currentModifier, state, contentPadding, false, currentFling, userScrollEnabled, currentOverscroll,
            null, null, currentAlignment, currentArrangement, content, composerImpl,
            (finalDirty and 0xe) or 0x6000 or (finalDirty and 0x70) or (finalDirty and 0x380) or 0xc00 or
                    ((finalDirty shr 3) and 0x380000),
            ((finalDirty shr 6) and 0x380) or 0x30 or ((finalDirty shr 18) and 0x1c00),
            1792
        )
    } else {
        composerImpl.S()
        currentAlignment = verticalAlignment
        currentFling = flingBehavior
        currentOverscroll = overscrollEffect
    }
    val scope = composerImpl.s()
    if (scope != null) {
        scope.d = b1.t0_2(
            currentModifier, state, contentPadding, currentArrangement, currentAlignment, currentFling,
            userScrollEnabled, currentOverscroll, content, changed, defaults, 3
        )
    }
}

/**
 * Reads a value from the "vkeyid_settings" preferences and decrypts it.
 */
@Synchronized
fun getSecureSetting(context: Context?, key: String?): String? {
    // @Synchronized on a top-level function locks the file's class, so reads and writes here run
    // one at a time. A null context gives null.
    if (context == null || nt.a_2.b("vkeyid_settings") || nt.a_2.b(key)) return null
    var value: String? = null
    try {
        // A missing key is read with the same default as an empty stored value.
        val stored = context.getSharedPreferences("vkeyid_settings", 0).getString(key, "")
        if (nt.a_2.b(stored)) return null
        // Any Throwable while reading or decrypting is swallowed, and null is returned.
        value = io.sentry.config.ValueBase.m(io.sentry.config.ValueBase.e(), stored)
    } catch (e: Throwable) {
    }
    return value
}

/**
 * Encrypts a value and stores it in the "vkeyid_settings" preferences.
 */
@Synchronized
fun putSecureSetting(context: Context?, key: String?, value: String?) {
    if (nt.a_2.b("vkeyid_settings") || nt.a_2.b(key) || context == null) return
    // Any failure while encrypting or storing is swallowed, and nothing is written.
    try {
        val encrypted = io.sentry.config.ValueBase.f(io.sentry.config.ValueBase.e(), value)
        val values = HashMap<String?, String?>()
        values[key] = encrypted
        x8.h_2.f(context, "vkeyid_settings", values)
    } catch (e: Throwable) {
    }
}

/**
 * Only the length check returns early. Every byte pair is ORed into r, so the loop never stops at
 * the first difference. For [1,2] vs [1,3], 2 xor 3 = 1, so r is 1 and the result is false.
 */
fun ByteArray.constantTimeEquals(other: ByteArray): Boolean {
    if (size != other.size) return false
    var r = 0
    indices.forEach { i -> r = r or (this[i].toInt() xor other[i].toInt()) }
    return r == 0
}

fun String.capitalize(): String {
    if (isEmpty()) return this
    val first = first()
    // Only a–z is uppercased. A first character outside it, such as 'é', returns the string
    // unchanged.
    return if (first in 'a'..'z') buildString(length) {
        append(first.uppercaseChar())
        append(this@capitalize, 1, this@capitalize.length)
    } else this
}

fun buildTypeSubstitutor(from: bu.f_2, to: bu.f_2): wv.j0_2 {
    from.t().size
    to.t().size
    val fromConstructors = from.t().map { it.i() }
    val toProjections = to.t().map { c9.a_2.k(it.r()) }
    // zip stops at the shorter list. With duplicate constructors, toMap keeps the last projection.
    return wv.j0_2(1, fromConstructors.zip(toProjections).toMap())
}

fun FrameLayout.drawToBitmap2(): Bitmap {
    val config = Bitmap.Config.ARGB_8888
    // An unlaid view throws IllegalStateException. A laid-out view of zero width or height still
    // fails in createBitmap.
    check(isLaidOut) { "View needs to be laid out before calling drawToBitmap()" }
    return createBitmap(width, height, config).applyCanvas {
        // Shifts by the scroll offset so the visible content lands at the bitmap origin.
        translate(-scrollX.toFloat(), -scrollY.toFloat())
        draw(this)
    }
}

/**
 * A null receiver, or one that isn't v1.g_2, makes the cast throw.
 */
@Suppress("UNCHECKED_CAST")
fun v1.p_2?.toStringArray(): Array<String> =
    ((this as v1.g_2).b as Collection<String>).toTypedArray()

fun getNavigatorName(navigatorClass: Class<*>): String {
    val names = n6.m0_2.b
    // Names are cached per class after the first annotation lookup. A missing or empty name throws
    // and caches nothing.
    var name = names[navigatorClass] as String?
    if (name == null) {
        name = navigatorClass.getAnnotation(n6.k0_2::class.java)?.value
        if (name == null || name.isEmpty()) {
            throw IllegalArgumentException("No @Navigator.Name annotation found for " + navigatorClass.simpleName)
        }
        names[navigatorClass] = name
    }
    return name
}

fun String.injectIntoHead(reference: q00.a_2?, injectables: xs.b_2): String =
    indexOf("</head>", 0, ignoreCase = true).let {

        // Matches the first "</head>" in any case. With no match, the string is returned
        // unchanged.
        if (it == -1) {
            Timber.d("</head> closing tag not found in resource with href: $reference")
            return this
        }

        StringBuilder(this).apply {
            // Inserts before the tag, one item per line. "<head></head>" with ["a","b"] becomes
            // "<head>\na\nb\n</head>".
            insert(it, "\n" + injectables.joinToString("\n") + "\n")
        }.toString()
    }

/**
 * Only ASCII capitals count. An index outside text throws.
 */
fun isUpperCaseAt(index: Int, text: String): Boolean = text[index] in 'A'..'Z'

fun toDecorationJson(templates: b00.e_2, decoration: uz.g_2): JSONObject? {
    // Templates are looked up by the runtime class of decoration.c. Unregistered styles are logged
    // and yield null.
    val template = templates.a[decoration.c::class] as b00.d_2?
    if (template == null) {
        Timber.d("Decoration style not registered: ${decoration.c::class}")
        return null
    }

    return decoration.b().apply {
        put("element", template.c.invoke(decoration))
    }
}

fun buildDecorationScript(diff: List<uz.l>, group: String, templates: b00.e_2): String? {
    // Only an empty diff returns null. A diff whose entries all map to nothing still yields a
    // script with an empty body.
    if (diff.isEmpty()) return null

    // uz.i_2 entries produce no statement. Add and update entries without a template are dropped.
    val js = diff.mapNotNull {
        when (it) {
            is uz.h_2 -> toDecorationJson(templates, it.a)?.let { json -> "group.add($json);" }
            is uz.i_2 -> null
            is uz.j_2 -> "group.remove('${it.a}');"
            is uz.k_2 -> toDecorationJson(templates, it.a)?.let { json -> "group.update($json);" }
        }
    }.joinToString("\n")

    // The JavaScript comment lines are part of the returned script text.
    return """
        // Using requestAnimationFrame helps to make sure the page is fully laid out before adding the
        // decorations.
        requestAnimationFrame(function () {
            let group = readium.getDecorations('$group');
            $js
        });
        """
}

/**
 * Multiplies the color's alpha by [coefficient]; a NaN coefficient or one of 1 or more leaves the color unchanged.
 */
infix fun Long.withAlpha(coefficient: Float): Long =
    if (coefficient.isNaN() || coefficient >= 1F) this else b2.w_2.b(this, b2.w_2.d(this) * coefficient, 14)

fun i00.j0_2.resolveLocator(locator: i00.y_2): i00.y_2 {
    val href = locator.a
    val baseUrl = b()

    if (baseUrl == null) {
        val strippedHref = oh.d_2.k(jw.r.y0(href.toString(), "/"))
        if (strippedHref != null) {
            return i00.y_2.d(locator, strippedHref, null, null, null, 30)
        }
    } else {
        val resolvedHref = baseUrl.s(href)
        // The resolved href is used only when c(...) finds it. Otherwise the original locator is
        // returned.
        if (c(resolvedHref) != null) {
            return i00.y_2.d(locator, resolvedHref, null, null, null, 30)
        }
    }
    return locator
}

fun View.setBackgroundAttr(@AttrRes attr: Int) {
    val left = paddingLeft
    val top = paddingTop
    val right = paddingRight
    val bottom = paddingBottom
    background = resolveDrawable(context, attr)
    // background 會因為attr改變padding, 所以會需要把自己設定回去
    setPadding(left, top, right, bottom)
}

fun View.setForegroundAttr(@AttrRes attr: Int) {
    // An unresolved attribute sets a null foreground.
    foreground = resolveDrawable(context, attr)
}

fun ImageView.setImageDrawableAttr(@AttrRes attr: Int) {
    setImageDrawable(resolveDrawable(context, attr))
}
