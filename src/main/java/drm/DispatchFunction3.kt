/*
 * Routes a three-argument call to one of five unrelated actions chosen by kind: logging a DRM
 * trace line, scheduling a callback once a pager's web view reports its visual state, building
 * artifact metadata, handing a measure request to ComposeViewSetup.startDrag, and time-stretching
 * an audio buffer. Arguments arrive untyped and are cast inside each branch, so passing the wrong
 * types for a kind fails with a ClassCastException. Branches 1 and 3 also cast the receiver held
 * by the base class to the object they need.
 */
package drm

import android.content.res.Resources
import android.view.View
import android.webkit.WebView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.viewpager.widget.ViewPager
import app.entity.ArtifactMetadata
import app.logging.EventLogger
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.ui.reader.readium.ReaderPagerHelper
import com.pelnetec.talnenia.ui.reader.readium.VisualStateCallbackAdapter
import compose.ComposeViewSetup
import display.DisplayDensity
import measure.MeasureRequest
import numbers.MathUtils
import publication.Href
import strings.StringOps
import units.TimeValue
import java.util.regex.Pattern
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3

class DispatchFunction3(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int,
    val kind: Int,
) : kotlin.jvm.internal.k_2(arity, flags, owner, receiver, name, signature),
    Function3<Any?, Any?, Any?, Any?> {

    /**
     * Each branch returns its own type: Unit for the log, a Boolean for the pager lookup, the
     * ArtifactMetadata, whatever startDrag returns, and the sample array, which may be the input
     * unchanged.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        0 -> {
            val traceId = p1 as String?
            val requestedAtMs = (p2 as Number).toLong()
            val errno = (p3 as Number).toInt()
            // Only well-formed trace ids are written to the log
            var safeTraceId: String? = null
            if (traceId != null) {
                // A 129-character id, or one containing a space or a slash, fails the match and is
                // logged as an empty trace_id.
                val pattern = Pattern.compile("[A-Za-z0-9_.-]{1,128}")
                if (pattern.matcher(traceId).matches()) {
                    safeTraceId = traceId
                }
            }
            EventLogger.log(
                "[DRM_V2] trace_id=${safeTraceId ?: ""} requested_at_ms=$requestedAtMs errno=$errno",
                "DRM_V2"
            )
            Unit
        }
        1 -> {
            val pager = p1 as ViewPager
            val href = p2 as Href
            val onWebViewSettled = p3 as Function0<*>
            val webView: WebView? = (receiver as ReaderPagerHelper)
                .findWebView(pager, StringOps.strip(href.value().toString(), "/"))
            // A false result means no web view matched the href, so onWebViewSettled is never
            // scheduled.
            if (webView == null) {
                false
            } else {
                // postVisualStateCallback fires once the web view's current content is ready to
                // draw; the adapter is built with id 0 and onWebViewSettled.
                webView.postVisualStateCallback(0L, VisualStateCallbackAdapter(0, onWebViewSettled))
                true
            }
        }
        2 -> {
            val subject = p1 as String?
            val uuid = p2 as String?
            val message = p3 as String?
            val metadata = ArtifactMetadata()
            metadata.subject = ""
            metadata.uuid = ""
            metadata.message = ""
            // Null arguments become empty strings, so none of the three fields is null after this
            // branch.
            metadata.subject = subject ?: ""
            metadata.uuid = uuid ?: ""
            metadata.message = message ?: ""
            metadata
        }
        3 -> {
            // The first argument must be null; any other value throws a ClassCastException before
            // any cast of the receiver.
            if (p1 != null) {
                throw ClassCastException()
            }
            val decorationSize = (p2 as TimeValue).packedValue
            val block = p3 as Function1<*, *>
            val view: View = receiver as AndroidComposeView
            val resources: Resources = view.context.resources
            val density = resources.displayMetrics.density
            val fontScale = resources.configuration.fontScale
            // Density and fontScale are read from the view's current configuration on each call,
            // so a configuration change alters the next request.
            val displayDensity = DisplayDensity(density, fontScale)
            val request = MeasureRequest(displayDensity, decorationSize, block)
            ComposeViewSetup.startDrag(view, null, request)
        }
        else -> {
            var src = p1 as FloatArray
            val sampleRate = (p2 as Number).toInt()
            val speed = (p3 as Number).toFloat()
            // Time-stretch by overlap-adding Hann-windowed frames, each shifted within a small
            // search range to the position that best correlates with the previous frame.
            if (src.isNotEmpty() && sampleRate > 0 && !(speed <= 0.0f) && !(Math.abs(speed - 1.0f) < 0.001f)) {
                // A frame is 25 ms rounded down to an even count, with a minimum of 64 samples:
                // 44100 Hz gives 1102, and 2000 Hz gives 50, which is raised to 64.
                var frameSize = sampleRate * 25 / 1000 and 1.inv()
                if (frameSize < 64) {
                    frameSize = 64
                }
                // Input shorter than two frames is returned unchanged, as are empty input, a
                // non-positive rate or speed, and a speed within 0.001 of 1.
                if (src.size >= frameSize * 2) {
                    val hopSize = frameSize / 2
                    var searchRadius = 1
                    // The search radius is 8 ms of samples, at least 1: 352 at 44100 Hz.
                    val radius = sampleRate * 8 / 1000
                    if (radius >= 1) {
                        searchRadius = radius
                    }
                    // The output length is the input length divided by speed, never less than one
                    // frame: 88200 samples at speed 2 give 44100.
                    var outputLength = MathUtils.roundToInt(src.size / speed)
                    if (outputLength < frameSize) {
                        outputLength = frameSize
                    }
                    val window = FloatArray(frameSize)
                    for (k in 0 until frameSize) {
                        // Hann window, zero at both ends and 1 in the middle, so overlapping
                        // frames fade into each other.
                        window[k] = (0.5 - Math.cos(k * 6.283185307179586 / (frameSize - 1)) * 0.5).toFloat()
                    }
                    // Buffers carry one extra frame so a frame starting at any outPos below
                    // outputLength fits without overrunning.
                    val bufferLength = outputLength + frameSize
                    val mixed = FloatArray(bufferLength)
                    val weights = FloatArray(bufferLength)
                    val lastStart = src.size - frameSize
                    var previousStart = -1
                    var outPos = 0
                    while (outPos < outputLength) {
                        // The nominal source start is outPos times speed, passed through b4_2.l
                        // with bounds 0 and lastStart.
                        var start = b4_2.l(MathUtils.roundToInt(outPos * speed), 0, lastStart)
                        // The first frame keeps its nominal start; each later frame searches
                        // around it.
                        if (previousStart >= 0) {
                            val reference = previousStart + hopSize
                            if (reference >= 0 && reference + hopSize <= src.size) {
                                var candidate = start - searchRadius
                                if (candidate < 0) {
                                    candidate = 0
                                }
                                var end = start + searchRadius
                                if (end > lastStart) {
                                    end = lastStart
                                }
                                if (candidate <= end) {
                                    var best = Float.NEGATIVE_INFINITY
                                    while (true) {
                                        var score = 0.0f
                                        for (k in 0 until hopSize) {
                                            // The score is a dot product over half a frame between
                                            // the candidate and the source that followed the
                                            // previous frame, so the chosen start continues that
                                            // frame's waveform.
                                            score = src[candidate + k] * src[reference + k] + score
                                        }
                                        // A strict comparison keeps the earliest candidate when
                                        // scores tie.
                                        if (score > best) {
                                            start = candidate
                                            best = score
                                        }
                                        if (candidate == end) {
                                            break
                                        }
                                        candidate++
                                    }
                                }
                            }
                        }
                        previousStart = start
                        for (k in 0 until frameSize) {
                            val index = outPos + k
                            // Overlap-add: windowed samples and window weights are accumulated
                            // separately so they can be normalised afterwards.
                            mixed[index] = src[previousStart + k] * window[k] + mixed[index]
                            weights[index] += window[k]
                        }
                        // Output advances half a frame per step, so each output sample is covered
                        // by up to two frames.
                        outPos += hopSize
                    }
                    src = FloatArray(outputLength)
                    for (k in 0 until outputLength) {
                        val weight = weights[k]
                        // Dividing by the summed weight undoes the window gain; where the weight
                        // is 0.001 or less, such as at the first sample, the raw sum is kept to
                        // avoid dividing by near zero.
                        src[k] = if (weight > 0.001f) mixed[k] / weight else mixed[k]
                    }
                }
            }
            src
        }
    }
}
