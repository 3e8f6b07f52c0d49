package app.util11

import android.app.Application
import app.diagnostics2.AppStateTracker
import app.diagnostics2.DeviceStatusReader
import app.entity.DownloadTask
import app.tts4.SdkInitializer
import app.position.PositionResult
import entity.store.serializers.Shelf
import kr.d_2

class DispatchFunction(val caseIndex: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any {
        // An index above 11 falls to else, which throws like case 11.
        when (caseIndex) {
            0 -> {
                val (bookList, item, correlationId, eventType) = p1 as AuthErrorCode
                return PositionResult(bookList, item, correlationId, eventType)
            }
            1 -> {
                p1 as QueueRecordFactory
                return p1.value
            }
            2 -> {
                p1 as Map<*, *>
                return Unit
            }
            3 -> {
                p1 as Map<*, *>
                return Unit
            }
            4 -> {
                p1 as Application
                return AppStateTracker(DeviceStatusReader(p1))
            }
            5 -> {
                val session = p1 as AutoCloseable
                val result = runCatching {
                    session.close()
                }
                // Any failure from close is swallowed and reported as false.
                return result.isSuccess
            }
            6 -> {
                // Decodes a matched HTML entity; numeric entities become their character.
                p1 as MatchResult
                val entity: String = p1.value
                if (entity != "&gt;") {
                    if (entity == "&lt;") {
                        return "<"
                    }
                    if (entity == "&amp;") {
                        return "&"
                    }
                    if (entity == "&apos;") {
                        return "'"
                    }
                    if (entity == "&quot;") {
                        return "\""
                    }
                    // Drops the leading "&#" and the trailing ";". For example, "&#x41;" leaves
                    // "x41", which is read as hex 41 = 65 and returned as "A".
                    var body = entity.substring(2, entity.length - 1)
                    // A leading 'x' or 'X' selects hex. An empty body stays decimal, fails to
                    // parse, and the entity is returned unchanged.
                    val i = if (body.isNotEmpty() && body.get(0).equals('x', true)) 16 else 10
                    if (i == 16) {
                        body = body.drop(1)
                    }
                    // A body that isn't a number in the chosen radix returns the entity text
                    // as-is.
                    val codePoint = body.toIntOrNull(i)
                    if (codePoint != null) {
                        val chars = Character.toChars(codePoint.toInt())
                        if (chars != null) {
                            return String(chars)
                        }
                    }
                    return entity
                }
                return ">"
            }
            7 -> {
                val shelf = p1 as Shelf
                return "fileId=" + shelf.created + ",status=" + shelf.description + ",visibleChars=" + shelf.itemCount
            }
            8 -> {
                val downloadTask = p1 as DownloadTask
                return downloadTask.url
            }
            9 -> {
                val resourceId = p1 as String
                // A failed lookup or a missing resource gives false instead of throwing.
                val repo = kotlin.runCatching {
                    SdkInitializer.requireSdk().resourceStore.findByResourceId(resourceId)
                }
                val resource = repo.getOrNull()
                return if (resource?.themeName == "trial") true else false
            }
            10 -> {
                val downloadTask = p1 as DownloadTask
                return downloadTask.url
            }
            11 -> {
                p1 as d_2
                throw IllegalArgumentException("Sets cannot contain other collections ")
            }
            else -> {
                p1 as d_2
                throw IllegalArgumentException("Sets cannot contain other collections ")
            }
        }
    }
}
