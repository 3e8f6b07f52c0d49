/*
 * Turns a throwable into a short tag by searching its cause chain. API and HTTP exception codes
 * win first, then a network label from l4_2.f, and last a short class name taken from the
 * top-level error only.
 */
package app.network2

import app.error.ApiException
import app.error.ApiException2
import io.ktor.client.plugins.ResponseException as HttpException
import com.google.android.gms.internal.measurement.l4_2

abstract class ErrorWrapper {

    companion object {
        @JvmField
        val excludedPackagePrefixes = listOf("java.", "javax.", "android.", "kotlin.", "kotlinx.", "io.ktor.")

        @JvmStatic
        fun buildErrorTag(error: Throwable): String {
            // The error itself plus at most seven causes are examined, which also bounds a cause
            // chain that loops back on itself.
            val chain = generateSequence(error) { it.cause }.take(8).toList()

            fun chainDetail(t: Throwable): String? = when (t) {
                is ApiException -> "api#${t.code}"
                is ApiException2 -> "sdk#${t.code}"
                is HttpException -> "http#${t.response.status.value}"
                else -> null
            }
            val apiErrorDetail = chain.firstNotNullOfOrNull(::chainDetail)
            if (apiErrorDetail != null) return apiErrorDetail

            val networkTag = chain.firstNotNullOfOrNull { t ->
                l4_2.f(t).takeUnless { it == "other" }?.let { "net#$it" }
            }
            if (networkTag != null) return networkTag

            // 最后兜底：只对标准库里的异常使用可读的简短类名（去掉 Exception 后缀，最多 24 个字符）
            val realCls = error::class
            // A local class has no qualified name, so pkg is empty, no prefix matches and the tag
            // becomes exc#other.
            val pkg = realCls.qualifiedName ?: ""
            val simple = realCls.simpleName.orEmpty()
            val safeName = when {
                simple.isEmpty() -> "other"
                // For java.net.SocketTimeoutException this gives exc#SocketTimeout. A class named
                // just Exception keeps its full name because the stripped result is empty.
                excludedPackagePrefixes.any(pkg::startsWith) -> simple.removeSuffix("Exception").ifEmpty { simple }.take(24)
                else -> "other"
            }
            return "exc#$safeName"
        }
    }
}
