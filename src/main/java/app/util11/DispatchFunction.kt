/*
 * Builds a one-argument function whose behaviour is chosen by caseIndex. Each handled index casts
 * its argument to the type it expects and returns a value derived from it: Unit, a tracker built
 * from an Application, whether closing a resource succeeded, a decoded HTML entity, a Shelf
 * summary or a DownloadTask's url. A wrong argument type throws ClassCastException, and an index
 * with no branch throws IllegalArgumentException.
 */
package app.util11

import android.app.Application
import app.diagnostics2.AppStateTracker
import app.diagnostics2.DeviceStatusReader
import app.entity.DownloadTask
import entity.store.serializers.Shelf

class DispatchFunction(val caseIndex: Int) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any {
        when (caseIndex) {
            2 -> {
                // The cast only checks the type, so a non-Map argument fails here; otherwise the
                // branch just returns Unit.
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
                // runCatching turns any exception from close into a failed Result, so this branch
                // returns false instead of throwing.
                val result = runCatching {
                    session.close()
                }
                return result.isSuccess
            }
            6 -> {
                // Decodes a matched HTML entity; numeric entities become their character.
                p1 as MatchResult
                val entity: String = p1.value
                // Named entities are compared exactly, so a case variant such as "&LT;" is not
                // matched here and falls through to numeric parsing.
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
                    // A leading x or X selects base 16, and any other body is read as base 10, so
                    // "&#65;" also gives "A".
                    val i = if (body.isNotEmpty() && body.get(0).equals('x', true)) 16 else 10
                    if (i == 16) {
                        body = body.drop(1)
                    }
                    val codePoint = body.toIntOrNull(i)
                    // Digits that fail to parse or fall outside the Unicode range leave the entity
                    // text returned unchanged.
                    if (codePoint != null && Character.isValidCodePoint(codePoint)) {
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
                // Labels the Shelf's created, description and itemCount values as fileId, status
                // and visibleChars.
                return "fileId=" + shelf.created + ",status=" + shelf.description + ",visibleChars=" + shelf.itemCount
            }
            8 -> {
                val downloadTask = p1 as DownloadTask
                return downloadTask.url
            }
            10 -> {
                val downloadTask = p1 as DownloadTask
                return downloadTask.url
            }
            // Kinds 0, 1, 9 and 11 (and the old else) are in DispatchFunctionPending.kt: nothing in the app builds them.
            else -> throw IllegalArgumentException("DispatchFunction: no role for kind $caseIndex")
        }
    }
}
