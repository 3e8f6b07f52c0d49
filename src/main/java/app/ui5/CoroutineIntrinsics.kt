/*
 * Gathers top-level helpers that depend on each other only loosely. On the UI side, ContentSection
 * builds a language version chooser on ThreeSlotPager, ActionButton and resolveThemeColor, and
 * WebViewHost keeps a WebViewState bound to whichever WebView is live. Other helpers start or
 * intercept suspend lambdas, extract zip archives, drain packet chunks into a ByteBuffer, sample a
 * bit grid through a perspective mapping, classify swipes and perform small checks. unzip calls
 * isInsideDirectory for each directory or file entry before creating anything. measurePageItem
 * only fills a placeables cache that its caller owns.
 */
package app.ui5

import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import android.util.TypedValue
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.collection.MutableIntObjectMap
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import chunkio.readInto
import chunks.Chunk
import com.pelnetec.talnenia.R
import conflict.ConflictType
import continuations.CreatableContinuation
import continuations.InterceptableContinuation
import coroutinestart.CompletionWrapper
import coroutinestart.LambdaContinuation
import coroutinestart.RestrictedCompletionWrapper
import coroutinestart.RestrictedLambdaContinuation
import detection.SamplingException
import grid.BitGrid
import grid.PerspectiveMapping
import lazymeasure.ItemComposeScope
import packets.PacketInput
import pagelayout.MeasuredPageItem
import pagelayout.PageKeyProvider
import paging.PageDirection
import paging.ReadingMode
import paging.SwipeGesture
import reflection.SuppressedMethodHolder
import sdk.SdkVersionHolder
import support.Checks
import support.TypeParameterModel
import tracing.debugTag
import typemodel.TypeModel
import typing.ClassTypeModel
import typing.TypeSubstitution
import typing.TypeSystem
import app.progress.WebViewState
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.ByteBuffer
import java.util.ArrayList
import java.util.zip.ZipInputStream
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.abs

@Composable
fun ContentSection(
    versions: List<ConflictType>,
    showBanner: Boolean,
    onSimplifiedClick: () -> Unit,
    onTraditionalClick: () -> Unit,
) {
    // Colors come from the current theme's attributes, so each of these lookups throws through
    // resolveThemeColor's check if the theme does not define the attribute.
    val greyLabel = resolveThemeColor(R.attr.theme_wd_text_primary)
    val colored = resolveThemeColor(R.attr.theme_wd_text_disable)
    val grayColor = resolveThemeColor(R.attr.theme_wd_bg_gray100)
    val density = LocalDensity.current
    // Calculate height based on 50% of available screen height
    val configuration = LocalConfiguration.current
    val screenHeightDp = configuration.screenHeightDp.dp
    // For example, a screen height of 800dp gives 800 * 0.5 - 60 = 340dp, which ThreeSlotPager
    // then clamps to the incoming constraints.
    val calculatedHeight = screenHeightDp * 0.5f - 60.dp
    val modifier = Modifier.fillMaxWidth()
    modifier.debugTag { "content_section" }
    ThreeSlotPager(
        height = calculatedHeight,
        modifier = modifier,
        firstSlot = {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The title uses the primary text color only while showBanner is true and falls
                // back to the same color as the version lines otherwise.
                Text(
                    text = stringResource(R.string.conflict_dialog_title),
                    color = if (showBanner) greyLabel else colored,
                    fontSize = with(density) { 14.dp.toSp() },
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center
                )
                // Lists every version passed in, in list order; an empty list leaves the title
                // alone in this slot.
                versions.forEach { type ->
                    Text(
                        text = languageVersionLabel(type),
                        color = colored,
                        fontSize = with(density) { 13.dp.toSp() },
                        textAlign = TextAlign.Center
                    )
                }
            }
        },
        secondSlot = {
            Column(modifier = Modifier.fillMaxWidth()) {
                // The same versions are shown again in the second slot, where showBanner enlarges
                // them from 14dp to 16dp.
                versions.forEach { type ->
                    Text(
                        text = languageVersionLabel(type),
                        color = greyLabel,
                        fontSize = with(density) { if (showBanner) 16.dp.toSp() else 14.dp.toSp() }
                    )
                }
            }
        },
        thirdSlot = {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                // The two buttons are stacked in one Column, each 50dp high, and simply forward
                // their clicks to the caller's callbacks.
                ActionButton(
                    text = stringResource(R.string.simplified_chinese_version),
                    textColor = greyLabel,
                    backgroundColor = grayColor,
                    tag = "switch_simplified",
                    onClick = onSimplifiedClick
                )
                ActionButton(
                    text = stringResource(R.string.traditional_chinese_version),
                    textColor = greyLabel,
                    backgroundColor = grayColor,
                    tag = "switch_traditional",
                    onClick = onTraditionalClick
                )
            }
        }
    )
}

@Composable
fun languageVersionLabel(type: ConflictType): String =
    when (type) {
        // Each ConflictType value maps to one string resource, and the same resources label the
        // two buttons in ContentSection.
        ConflictType.TRADITIONAL -> stringResource(R.string.traditional_chinese_version)
        ConflictType.SIMPLIFIED  -> stringResource(R.string.simplified_chinese_version)
        ConflictType.OTHER       -> stringResource(R.string.other_language_version)
    }

@Composable
fun ActionButton(
    text: String,
    textColor: Color,
    backgroundColor: Color,
    tag: String,
    onClick: () -> Unit,
) {
    // The remembered interaction source lets the clickable below and isPressed observe the same
    // press events across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    val buttonColorWhite = resolveThemeColor(R.attr.theme_bg_color_white)
    // The pressed tint must contrast with the background: white on dark backgrounds, grey otherwise
    val pressedColor = if (buttonColorWhite.luminance() > backgroundColor.luminance()) {
        buttonColorWhite
    } else {
        resolveThemeColor(R.attr.theme_wd_bg_gray200)
    }
    // A 1000dp corner radius is far more than half of the 50dp height, so the clip turns the
    // rectangle into a pill shape; the background is then drawn as a rectangle inside that clip.
    val modifier = Modifier
        .fillMaxWidth()
        .height(50.dp)
        .clip(RoundedCornerShape(1000.dp))
        .background(
            if (isPressed) lerp(backgroundColor, pressedColor, 0.39999998f) else backgroundColor,
            RectangleShape
        )
    modifier.debugTag { tag }
    // indication is null, so the tinted background and the faded text are the only visual response
    // to a press.
    Box(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            role = Role.Button,
            onClick = onClick
        ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = if (isPressed) textColor.copy(alpha = 0.6f) else textColor,
            fontSize = with(LocalDensity.current) { 16.dp.toSp() },
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun ThreeSlotPager(
    height: Dp,
    modifier: Modifier,
    firstSlot: @Composable () -> Unit,
    secondSlot: @Composable () -> Unit,
    thirdSlot: @Composable () -> Unit,
) {
    // Each slot lambda becomes its own list of measurables, so slotMeasurables always holds three
    // lists in the order first, second, third.
    Layout(
        contents = listOf(firstSlot, secondSlot, thirdSlot),
        modifier = modifier
    ) { slotMeasurables, constraints ->
        val childConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        // Minimum sizes are dropped so children can be smaller than this layout, and every child
        // of every slot is measured against the same bounds.
        val slotPlaceables = slotMeasurables.map { measurables -> measurables.map { it.measure(childConstraints) } }
        // The requested height is clamped into the parent's range, so a 340dp request under a
        // 300dp maximum yields 300dp.
        val layoutHeight = height.roundToPx().coerceIn(constraints.minHeight, constraints.maxHeight)
        layout(constraints.maxWidth, layoutHeight) {
            var y = 0
            // Children of one slot share the same y and overlap, and the next slot starts below
            // the tallest of them. For example, slot heights of 40, 100 and 120 put the slots at y
            // 0, 40 and 140.
            slotPlaceables.forEach { placeables ->
                placeables.forEach { it.placeRelative(0, y) }
                y += placeables.maxOfOrNull { it.height } ?: 0
            }
        }
    }
}

/**
 * Copies the x and y of cornerRadius into one new radius and uses it for all four corners of the
 * resulting RoundRect.
 */
fun uniformCornerRadius(left: Float, top: Float, right: Float, bottom: Float, cornerRadius: CornerRadius): RoundRect {
    val radius = CornerRadius(cornerRadius.x, cornerRadius.y)
    return RoundRect(left, top, right, bottom, radius, radius, radius, radius)
}

/**
 * Puts the raw bits of first in the upper 32 bits and the raw bits of second in the lower 32.
 * Masking second stops a negative bit pattern from sign-extending into first's half.
 */
fun packFloats(first: Float, second: Float): Long =
    (second.toRawBits().toLong() and 0xffffffffL) or (first.toRawBits().toLong() shl 32)

@Composable
fun WebViewHost(
    state: WebViewState,
    factory: (Context) -> WebView,
    layoutParams: FrameLayout.LayoutParams,
    modifier: Modifier,
    onCreated: (WebView) -> Unit,
    onRelease: (WebView) -> Unit,
    client: WebViewClient,
    chromeClient: WebChromeClient,
    ) {
    // When the state already holds a view, this effect rebinds it and runs again whenever the view
    // or the state object changes.
    val webView = state.view()
    if (webView != null) {
        androidx.compose.runtime.LaunchedEffect(webView, state) { state.bind(webView) }
    }

    // The factory runs once for each view it creates: it applies layout params and both clients,
    // binds the state and only then hands the view to onCreated.
    AndroidView(
        factory = { context ->
            factory(context).apply {
                this.layoutParams = layoutParams
                webChromeClient = chromeClient
                webViewClient = client
                state.bind(this)
                onCreated(this)
            }
        },
        modifier = modifier,
        onRelease = { view ->
            onRelease(view)
            state.bind(null)
        },
    )
}

@Composable
fun WebViewDialog(
    state: WebViewState,
    factory: (Context) -> WebView,
    modifier: Modifier,
    onCreated: (WebView) -> Unit,
    onRelease: (WebView) -> Unit,
    client: WebViewClient,
    chromeClient: WebChromeClient = remember { WebChromeClient() }
) {
    // propagateMinConstraints passes the box's minimum size on to the hosted view, which together
    // with MATCH_PARENT layout params makes the WebView fill the dialog area.
    BoxWithConstraints(modifier = modifier, propagateMinConstraints = true) {
        WebViewHost(
            state=state,
            factory=factory,
            layoutParams=FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT),
            modifier=Modifier,
            onCreated=onCreated,
            onRelease = onRelease,
            client=client,
            chromeClient=chromeClient)
    }
}

/**
 * Throwable.addSuppressed rejects a throwable suppressing itself, so that case is skipped before
 * either path runs.
 */
fun Throwable.addSuppressedCompat(exception: Throwable) {
    if (this !== exception) {
        val sdkVersion = SdkVersionHolder.sdkVersion
        // An unknown SDK version is treated like version 19 or later, which calls addSuppressed
        // directly.
        if (sdkVersion == null || sdkVersion >= 19) {
            @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
            (this as java.lang.Throwable).addSuppressed(exception)
            return
        }
        // Older platforms only expose addSuppressed through reflection
        SuppressedMethodHolder.method?.invoke(this, exception)
    }
}

fun requirePositiveSizeAndStep(size: Int, step: Int) {
    // Only reaches the message when at least one value is zero or negative. Size 0 with step 3
    // reports both values, while size 0 with step 0, or any equal pair, reports size only.
    if (size <= 0 || step <= 0) {
        val message = if (size != step) {
            "Both size $size and step $step must be greater than zero."
        } else {
            "size $size must be greater than zero."
        }
        throw IllegalArgumentException(message.toString())
    }
}

fun substitutionOf(type: TypeModel): TypeSubstitution {
    // The cast throws ClassCastException for any TypeModel that is not a ClassTypeModel.
    val classType = type as ClassTypeModel
    val typeSystem = TypeSystem.INSTANCE
    val constructor = typeSystem.typeConstructor(classType)
    val count = typeSystem.parametersCount(constructor)
    val parameters = ArrayList<TypeParameterModel>(count)
    for (i in 0 until count) {
        parameters.add(typeSystem.getParameter(constructor, i) as TypeParameterModel)
    }
    if (!parameters.isEmpty()) {
        // zip pairs each type parameter with the argument at the same position and stops at the
        // shorter list, so extra arguments or parameters are dropped.
        return TypeSubstitution(parameters.zip(type.arguments()).toMap())
    }
    return TypeSubstitution.EMPTY
}

fun <R, T> (suspend R.() -> T).createUninterceptedContinuation(
    receiver: R,
    completion: Continuation<T>,
): Continuation<Unit> {
    // Prefers the lambda's own create when it offers one; otherwise it wraps the lambda, using the
    // restricted wrapper when the completion has no context elements.
    if (this is CreatableContinuation) {
        return create(receiver, completion)
    }
    val context = completion.context
    if (context === EmptyCoroutineContext) {
        return RestrictedLambdaContinuation(this, receiver, completion)
    }
    return LambdaContinuation(completion, context, this, receiver)
}

@Composable
fun resolveThemeColor(attr: Int): Color {
    val context = LocalContext.current
    val value = TypedValue()
    // check throws IllegalStateException when the attribute cannot be resolved. Passing true makes
    // resolveAttribute follow references.
    check(context.theme.resolveAttribute(attr, value, true))
    val resourceId = value.resourceId
    // A non-zero resourceId means the attribute pointed at a color resource, which is loaded;
    // otherwise data already holds the color as an int.
    return Color(if (resourceId != 0) context.getColor(resourceId) else value.data)
}

@Throws(IOException::class)
fun unzip(zipFile: File, targetDir: File): String {
    // The canonical target path is computed once and compared against each entry's canonical path.
    val canonicalPath = targetDir.canonicalPath
    var lastFileName = ""
    // use closes the zip stream and the file stream beneath it on normal exit and on exceptions.
    ZipInputStream(BufferedInputStream(FileInputStream(zipFile))).use { zip ->
        while (true) {
            val entry = zip.nextEntry ?: break
            val name = entry.name
            // Skip macOS resource-fork metadata
            if (name.contains("__MACOSX", false)) {
                zip.closeEntry()
                continue
            }
            if (entry.isDirectory) {
                val dir = File(targetDir, name)
                // Directory entries that resolve outside the target are skipped without creating
                // anything.
                if (isInsideDirectory(dir, canonicalPath)) {
                    dir.mkdirs()
                }
                zip.closeEntry()
                continue
            }
            val file = File(targetDir, name)
            // File entries that resolve outside the target are skipped silently rather than
            // failing the extraction.
            if (!isInsideDirectory(file, canonicalPath)) {
                zip.closeEntry()
                continue
            }
            file.parentFile?.mkdirs()
            // FileOutputStream truncates an existing file, so a later entry with the same path
            // replaces an earlier one.
            BufferedOutputStream(FileOutputStream(file), 8192).use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    // read on ZipInputStream returns -1 at the end of the current entry, not at
                    // the end of the archive.
                    val read = zip.read(buffer, 0, 8192)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                output.flush()
            }
            // Only the name of the most recent extracted file is kept; the result is the empty
            // string when the archive has no extractable files.
            lastFileName = file.name
            zip.closeEntry()
        }
    }
    return lastFileName
}

fun measurePageItem(
    scope: ItemComposeScope,
    index: Int,
    childConstraints: Constraints,
    keyProvider: PageKeyProvider,
    visualOffset: IntOffset,
    orientation: Orientation,
    horizontalAlignment: Alignment.Horizontal?,
    verticalAlignment: Alignment.Vertical?,
    layoutDirection: LayoutDirection,
    mainAxisSize: Int,
    placeablesCache: MutableIntObjectMap<List<Placeable>>,
): MeasuredPageItem {
    // The key is looked up on every call, even when the placeables come from the cache.
    val key = keyProvider.keyAt(index)
    // A cached index is reused without measuring again, so new childConstraints take effect only
    // after the caller clears the cache.
    var placeables = placeablesCache[index]
    if (placeables == null) {
        val measurables = scope.measurablesAt(index)
        val size = measurables.size
        val measured = ArrayList<Placeable>(size)
        for (i in 0 until size) {
            measured.add(measurables[i].measure(childConstraints))
        }
        placeablesCache[index] = measured
        placeables = measured
    }
    return MeasuredPageItem(
        index,
        mainAxisSize,
        placeables,
        visualOffset,
        key,
        orientation,
        horizontalAlignment,
        verticalAlignment,
        layoutDirection
    )
}

fun hasNetworkStatePermission(context: Context?): Boolean {
    Checks.notNull(context, "The application context is required.")
    // The !! throws NullPointerException if context is still null here. The check runs against
    // this process's own pid and uid.
    return context!!.checkPermission(
        "android.permission.ACCESS_NETWORK_STATE",
        Process.myPid(),
        Process.myUid()
    ) == PackageManager.PERMISSION_GRANTED
}

@Suppress("UNCHECKED_CAST")
fun <T> Continuation<T>.interceptedOrSelf(): Continuation<T> {
    // Only continuations of type InterceptableContinuation can offer an intercepted form; any
    // other continuation, or a null result, returns the receiver unchanged.
    val impl = this as? InterceptableContinuation
    if (impl != null) {
        val intercepted = impl.intercepted()
        if (intercepted != null) {
            return intercepted as Continuation<T>
        }
    }
    return this
}

// Guards against archive entries that would land outside the target directory
fun isInsideDirectory(file: File, canonicalRoot: String): Boolean {
    // Canonical paths resolve ".." segments and symbolic links, and a path that cannot be resolved
    // counts as outside.
    val canonicalPath = try {
        file.canonicalPath
    } catch (e: IOException) {
        return false
    }
    if (canonicalPath != canonicalRoot) {
        // Appending the separator keeps a sibling such as /data/outx from passing as inside
        // /data/out. The root itself is accepted through the equality check.
        if (!canonicalPath.startsWith(canonicalRoot + File.separator, false)) {
            return false
        }
    }
    return true
}

// Compares raw bits, so the corners count as uniform only when all four radii are identical and circular
fun hasUniformCorners(rect: RoundRect): Boolean {
    // The first test compares the high half of the top-left packed value with its low half, that
    // is, its x radius with its y radius.
    val topLeft = rect.topLeftCornerRadius.packedValue
    return topLeft ushr 32 == (0xffffffffL and topLeft) &&
        topLeft == rect.topRightCornerRadius.packedValue &&
        topLeft == rect.bottomRightCornerRadius.packedValue &&
        topLeft == rect.bottomLeftCornerRadius.packedValue
}

fun PacketInput.readFullyInto(buffer: ByteBuffer) {
    // Each pass either finishes the buffer from the head chunk or drains the whole head chunk and
    // releases it before moving on.
    while (buffer.hasRemaining()) {
        var chunk: Chunk? = head()
        // prepareRead is consulted only when the head has no readable bytes; a null chunk ends the
        // loop and leads to the EOFException below.
        if (headLimit - headPosition < 1) {
            chunk = prepareRead(1, chunk)
        }
        if (chunk == null) {
            break
        }
        val remaining = buffer.remaining()
        val size = chunk.writePosition - chunk.readPosition
        // For example, a buffer with 10 bytes left and a chunk holding 4 takes all 4 and releases
        // the chunk; a following chunk holding 20 gives 6 bytes, and headPosition records where
        // reading stopped.
        if (remaining < size) {
            chunk.readInto(buffer, remaining)
            headPosition = chunk.readPosition
            break
        }
        chunk.readInto(buffer, size)
        release(chunk)
    }
    // Reaching this point with space left means the packet ran out; the message reports how many
    // bytes are still missing.
    if (buffer.hasRemaining()) {
        throw EOFException(
            "Not enough data in packet to fill buffer: " + buffer.remaining() + " more bytes required"
        )
    }
}

@Throws(SamplingException::class)
fun sampleGrid(image: BitGrid, dimensionX: Int, dimensionY: Int, transform: PerspectiveMapping): BitGrid {
    // Non-positive dimensions are rejected before any allocation.
    if (dimensionX <= 0 || dimensionY <= 0) {
        throw SamplingException.create()
    }
    val bits = BitGrid(dimensionX, dimensionY)
    // points holds one row as interleaved x, y pairs, so dimensionX cells need twice as many
    // floats.
    val max = dimensionX * 2
    val points = FloatArray(max)
    for (y in 0 until dimensionY) {
        val rowCenter = y + 0.5f
        var x = 0
        while (x < max) {
            // x is the even array index and integer division turns it into the column, so index 4
            // gives column 2 and a sample at 2.5, the cell center.
            points[x] = x / 2 + 0.5f
            points[x + 1] = rowCenter
            x += 2
        }
        val a11 = transform.a11
        val a12 = transform.a12
        val a13 = transform.a13
        val a21 = transform.a21
        val a22 = transform.a22
        val a23 = transform.a23
        val a31 = transform.a31
        val a32 = transform.a32
        val a33 = transform.a33
        val lastIndex = max - 1
        var i = 0
        // Applies the projective mapping to each pair in place. Both results are divided by the
        // same denominator, which includes a33.
        while (i < lastIndex) {
            val px = points[i]
            val py = points[i + 1]
            val denominator = a23 * py + a13 * px + a33
            points[i] = (a21 * py + a11 * px + a31) / denominator
            points[i + 1] = (py * a22 + px * a12 + a32) / denominator
            i += 2
        }
        val width = image.width
        val height = image.height
        // Nudge points that fall just outside the image back onto its border, from the start
        var nudged = true
        var offset = 0
        while (offset < lastIndex && nudged) {
            // toInt truncates toward zero, so -0.7 becomes 0 and needs no correction, while -1.3
            // becomes -1 and is moved to 0. Anything further out throws.
            val px = points[offset].toInt()
            val py = points[offset + 1].toInt()
            if (px < -1 || px > width || py < -1 || py > height) {
                throw SamplingException.create()
            }
            if (px == -1) {
                points[offset] = 0.0f
                nudged = true
            } else if (px != width) {
                // This scan stops at the first point that needed no x correction and no y
                // correction, because only a correction sets the flag back to true.
                nudged = false
            } else {
                points[offset] = (width - 1).toFloat()
                nudged = true
            }
            if (py == -1) {
                points[offset + 1] = 0.0f
                nudged = true
            } else if (py == height) {
                points[offset + 1] = (height - 1).toFloat()
                nudged = true
            }
            offset += 2
        }
        // ... and from the end
        nudged = true
        // The backward scan starts at the last pair's x index and clamps the right-hand end of the
        // row in the same way.
        offset = max - 2
        while (offset >= 0 && nudged) {
            val px = points[offset].toInt()
            val py = points[offset + 1].toInt()
            if (px < -1 || px > width || py < -1 || py > height) {
                throw SamplingException.create()
            }
            if (px == -1) {
                points[offset] = 0.0f
                nudged = true
            } else if (px != width) {
                nudged = false
            } else {
                points[offset] = (width - 1).toFloat()
                nudged = true
            }
            if (py == -1) {
                points[offset + 1] = 0.0f
                nudged = true
            } else if (py == height) {
                points[offset + 1] = (height - 1).toFloat()
                nudged = true
            }
            offset -= 2
        }
        var j = 0
        while (j < max) {
            try {
                // Any out-of-range read that remains becomes a SamplingException, so callers see
                // only one failure type.
                if (image.isSet(points[j].toInt(), points[j + 1].toInt())) {
                    // The sampled bit is stored at the cell's column and the current row, both
                    // taken from the loop position.
                    bits.set(j / 2, y)
                }
            } catch (e: ArrayIndexOutOfBoundsException) {
                throw SamplingException.create()
            }
            j += 2
        }
    }
    return bits
}

fun isForwardSwipe(gesture: SwipeGesture): Boolean {
    val deltaX = gesture.deltaX
    val deltaY = gesture.deltaY
    val threshold = gesture.threshold
    // A negative threshold disables swipes, as do inactive or already handled gestures.
    if (gesture.active && !gesture.handled && !(threshold < 0.0)) {
        return when (gesture.mode) {
            // Paged mode needs a scale of at most 1, and reversed flips which horizontal direction
            // counts as NEXT. For example, deltaX -120, deltaY 30, threshold 100, not reversed
            // gives NEXT, 120 >= 100 and 120 > 30, so the result is true.
            ReadingMode.PAGED ->
                gesture.scale <= 1.0 &&
                    (if (if (gesture.reversed) deltaX > 0.0 else deltaX < 0.0) PageDirection.NEXT else PageDirection.PREVIOUS) == PageDirection.NEXT &&
                    abs(deltaX) >= threshold &&
                    abs(deltaX) > abs(deltaY)
            // In continuous scroll only an upward movement counts (negative deltaY), and it must
            // meet the threshold and be larger than the horizontal movement.
            ReadingMode.CONTINUOUS_SCROLL ->
                deltaY < 0.0 && abs(deltaY) >= threshold && abs(deltaY) > abs(deltaX)
        }
    }
    return false
}

fun Throwable.stackTraceText(): String {
    val writer = StringWriter()
    val printWriter = PrintWriter(writer)
    printStackTrace(printWriter)
    // Flushing moves any buffered output from the PrintWriter into the StringWriter before it is
    // read.
    printWriter.flush()
    return writer.toString()
}

@Suppress("UNCHECKED_CAST")
fun <R, T> (suspend R.() -> T).invokeUnintercepted(receiver: R, completion: Continuation<T>): Any? {
    val context = completion.context
    // The completion is wrapped so the lambda runs under the same context, with the restricted
    // wrapper used when that context is empty.
    val wrapped = if (context === EmptyCoroutineContext) {
        RestrictedCompletionWrapper(completion)
    } else {
        CompletionWrapper(context, completion)
    }
    // At runtime a suspend lambda with a receiver takes its continuation as a trailing argument.
    // The returned value is either the lambda's result or the coroutine suspension marker.
    return (this as Function2<R, Any?, Any?>).invoke(receiver, wrapped)
}
