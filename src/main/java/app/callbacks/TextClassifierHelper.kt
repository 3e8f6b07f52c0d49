/*
 * Classifies a text selection with an Android TextClassifier and caches the last text, selection
 * and result, then uses that cache to add menu items. classifyText checks the cache under the
 * mutex, classifies outside it, and then stores the result. addActions only reads the cache
 * through tryLock, so it never waits or classifies. Its actions appear only after classifyText has
 * stored a result for the same text and selection.
 */
package app.callbacks

import app.callbacks.d0_2
import app.callbacks.j1_2
import app.callbacks.k0_2
import app.callbacks.q_2
import android.content.Context
import android.os.LocaleList
import android.text.TextUtils
import android.view.textclassifier.TextClassification
import android.view.textclassifier.TextClassifier
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TextClassifierHelper(
    val scope: at.h_2,
    val context: Context,
    val callback: d0_2,
    val userLocales: m3.b_2?
) : q_2 {
    var classifier: TextClassifier? = null

    val mutex = Mutex()
    /**
     * This is snapshot state, so Compose readers observe each newly stored result.
     */
    val cachedResult = mutableStateOf<j1_2?>(null)

    suspend fun classifyText(text: CharSequence, selection: Long, classifier: TextClassifier) {
        mutex.withLock {
            val lastResult = cachedResult.value
            // A hit needs both the selection check and equal text. The early return still releases
            // the mutex, because withLock unlocks in a finally block.
            if (lastResult != null && f3.s0_2.b(selection, lastResult.b) && text == lastResult.a) {
                return
            }
        }
        val selectionStartIndex = f3.s0_2.f(selection)
        val selectionEndIndex = f3.s0_2.e(selection)
        // Classification runs outside the lock so it does not block other callers. Two overlapping
        // calls may both classify, and the later store wins.
        val classification = classifier.classifyText(
            TextClassification.Request.Builder(text, selectionStartIndex, selectionEndIndex)
                .setDefaultLocales(buildLocales())
                .build()
        )
        mutex.withLock {
            cachedResult.value = j1_2(text, selection, classification)
        }
    }

    fun addActions(builder: r0.a_2, text: String, selection: Long, addItems: k0_2) {
        // Only a cached result is used here; a busy lock means no classification
        val classification: TextClassification? = if (mutex.tryLock()) {
            val lastResult = cachedResult.value
            val cached = if (lastResult != null && f3.s0_2.b(selection, lastResult.b) && text == lastResult.a) {
                lastResult.c
            } else {
                null
            }
            // The lock is released right after the cache read, so it is held only briefly.
            mutex.unlock()
            cached
        } else {
            null
        }
        if (classification == null) {
            addItems.invoke(builder)
            return
        }

        // When there are actions, action 0 goes before the caller's items and the rest go after.
        // With no actions, a label or icon plus an intent or click listener adds one item with
        // index -1.
        if (classification.actions.isNotEmpty()) {
            val tag = s0.h_2(lock, classification, 0)
            (builder.a).a(tag)
        } else if (classification.icon != null || !TextUtils.isEmpty(classification.label)) {
            if (classification.intent != null || classification.onClickListener != null) {
                val tag = s0.h_2(lock, classification, -1)
                (builder.a).a(tag)
            }
        }
        addItems.invoke(builder)
        classification.actions.forEachIndexed { i, _ ->
            if (i > 0) {
                val tag = s0.h_2(lock, classification, i)
                (builder.a).a(tag)
            }
        }
    }

    fun buildLocales(): LocaleList {
        val userLocales = userLocales

        return if (userLocales != null) {
            // The locale order follows the user list.
            val locales = userLocales.a.map { it.a }.toTypedArray()
            LocaleList(*locales)
        } else {
            // With no user locales, a default list is used.
            LocaleList(m3.c_2.a.v().a().a)
        }
    }

    val lock = Any()
}
