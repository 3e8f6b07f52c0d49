package app.core2

import android.content.Intent
import android.os.Build
import android.util.SparseArray
import android.view.View
import com.pelnetec.talnenia.ui.AccountSecurityActivity
import com.pelnetec.talnenia.ui.account.OrderDetailActivity
import com.pelnetec.talnenia.ui.account.register.RegisterActivity
import environment.HostEnvironment
import app.analytics.SessionAuthHost
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import app.entity.ApiException
import app.entity.AuthError
import app.entity.AuthErrorReason
import app.entity.AuthErrorSource
import ssotrace.AuthErrorMapper
import app.contact.Operation
import app.contact.OperationContext
import app.contact.StepOutcome
import app.epub.TaskDispatcher
import tw.d2_2

/**
 * Multi-purpose callback: [kind] selects the behaviour and the type held in [target].
 */
class TaggedDispatcher(
    val kind: Int,
    var target: Any?,
) {

    /**
     * flag is ignored and target starts as null.
     */
    constructor(kind: Int, flag: Boolean) : this(kind, null)

    constructor(owner: SessionAuthHost) : this(10, owner)

    /**
     * Only the listed kinds get a dedicated initial target. Any other kind gets j3.a0_2 on API 28
     * and above and tx.d0_2(10) below.
     */
    constructor(kind: Int) : this(kind, null) {
        target = when (kind) {
            5 -> SparseArray<Any?>()
            6 -> TaggedHandler(6)
            8 -> TaskDispatcher(15, false)
            11 -> TaggedDispatcher(6)
            12 -> AtomicInteger(0)
            19 -> LinkedHashMap<String, JsonElement>()
            else -> {
                if (Build.VERSION.SDK_INT >= 28) {
                    j3.a0_2()
                } else {
                    tx.d0_2(10)
                }
            }
        }
    }

    /**
     * Writes one SSO trace line for [stage]; the elapsed time is measured from [startedAt].
     */
    fun logStage(
        stage: Operation,
        context: OperationContext,
        fields: io.ktor.utils.io.internal.p_2,
        startedAt: Long = System.currentTimeMillis(),
        stats: com.bumptech.glide.e_2? = null,
    ) {
        val host = target as SessionAuthHost
        val product = context.product
        var peer: String? = context.sourcePackage
        // The peer is the source package only if the product lists it for the current environment.
        // Otherwise, including when sourcePackage is null, the product name is logged.
        if (!product.androidPackages((host.environment as HostEnvironment).config.isProdEnv()).contains(context.sourcePackage)) {
            peer = null
        }
        if (peer == null) {
            peer = product.name
        }
        var operationId = context.operationId
        // An empty operationId is replaced by a generated one, so the op field always has a value.
        if (operationId.length == 0) {
            operationId = xx.d_2.f()
        }
        // Only this derived value goes into the log, never the raw operationId.
        val operationHash = jw.r.R0(8, qq.i_2.a(jw.y_2.O(operationId)))
        var elapsed = System.currentTimeMillis() - startedAt
        // A wall clock set back during the stage would give a negative duration, so it is clamped
        // to 0.
        if (elapsed < 0L) {
            elapsed = 0L
        }
        val statsText = if (stats != null) {
            " candidates=0 complete=0 presence=0 tombstones=0"
        } else {
            ""
        }
        // windowMs and freshToken appear only when fields.e is set. A null fields.f is printed as
        // freshToken=false.
        val windowMs = fields.e as Long?
        val windowText = if (windowMs != null) {
            " windowMs=$windowMs freshToken=${(fields.f as Boolean?) == true}"
        } else {
            ""
        }
        // "none" is logged when no error is attached, as on the start line and on a successful
        // result.
        val reason = (fields.c as AuthError?)?.reason?.name ?: "none"
        val message = "WDSSO stage=${stage.value} dir=${context.direction.value} peer=$peer" +
            " action=${context.action.value} result=${(fields.d as StepOutcome).value} reason=$reason" +
            " errno=${fields.b} elapsedMs=$elapsed op=$operationHash$statsText$windowText"
        uq.c_2.a(2, message, "SessionAuthHost")
    }

    /**
     * Runs [block] and traces its start, its result or the failure it ends with.
     */
    suspend fun <T> executeStaged(
        stage: Operation,
        context: OperationContext,
        errorOf: (T) -> AuthError? = { null },
        errnoOf: (T) -> Int = { 0 },
        block: suspend () -> T,
    ): T {
        val startedAt = System.currentTimeMillis()
        // The start line and the result line share startedAt, so the elapsedMs on the result
        // covers the whole block.
        logStage(stage, context, io.ktor.utils.io.internal.p_2(null, 0, StepOutcome.Start), startedAt)
        try {
            val result = block()
            logStage(stage, context, io.ktor.utils.io.internal.p_2(errorOf(result), errnoOf(result)), startedAt)
            return result
        } catch (e: Throwable) {
            // Every failure is traced and then rethrown unchanged, so a CancellationException
            // still cancels the calling coroutine after it is logged as AppCancelled.
            val error = when (e) {
                is ApiException -> e.error
                is d2_2 -> AuthError(AuthErrorSource.SsoTransport, AuthErrorReason.Timeout)
                is CancellationException -> AuthError(AuthErrorSource.Operation, AuthErrorReason.AppCancelled)
                else -> AuthErrorMapper.fromThrowable(e)
            }
            logStage(stage, context, io.ktor.utils.io.internal.p_2(error), startedAt)
            throw e
        }
    }

    /**
     * Kinds 3 and 7 open or fill their activity. Every other kind expects target to be a
     * Function0.
     */
    fun onViewEvent(c: View, type: String, value: Any?) {
        when (this.kind) {
            3 -> {
                val original = this.target as OrderDetailActivity
                original.startActivity(
                    Intent(original, AccountSecurityActivity::class.java)
                )
            }
            7 -> {
                val original = this.target as RegisterActivity
                original.agreeCheckBox.setChecked(true)
                original.presenter!!.submit(app.countrycode.RegisterActivityAction2(original, 0), false)
            }
            else -> {
                (this.target as Function0<*>).invoke()
            }
        }
    }

    fun build(): JsonObject {
        return JsonObject(target as LinkedHashMap<String, JsonElement>)
    }

    fun putElement(key: String, element: JsonElement): JsonElement? {
        return (target as LinkedHashMap<String, JsonElement>).put(key, element)
    }
}
