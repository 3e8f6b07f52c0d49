/*
 * Drives one untyped list, entries, in four separate ways: alternating name/value strings (add,
 * addLenient, get, removeAll, build), a stack on which readNext, addValue and collapseTop build a
 * parsed tree, kb.d_2 records searched by findTag, and WeakReference entries that addAllWeak fills
 * and runEach or removeWhen drain. Each way casts elements to its own type, so an instance must
 * stay with one way or later casts fail.
 */
package com.pelnetec.talnenia.ui.reader.readium

import app.integration.TaskDispatcher
import io.sentry.o1_2
import io.sentry.p1_2
import io.sentry.q1_2
import io.sentry.r1_2
import io.sentry.s1_2
import io.sentry.t1_2
import io.sentry.u1_2
import io.sentry.v1_2
import io.sentry.w1_2
import java.lang.ref.WeakReference
import provider.ValueProvider

class HeaderList(kind: Int) {
    /**
     * Kind 3 only presizes the list to 20 slots; other kinds start with the default capacity.
     */
    @JvmField
    val entries: ArrayList<Any?> = if (kind == 3) ArrayList(20) else ArrayList()

    fun add(name: String, value: String) {
        // If either yx.e_2 call throws, nothing is stored.
        yx.e_2.a(name)
        yx.e_2.b(value, name)
        addPair(name, value)
    }

    fun addLenient(line: String) {
        // The search starts at index 1 so a leading colon stays in the name: ":path:/a" gives
        // ":path" and "/a", while ":x" and "x" both give name "" and value "x". An empty line
        // throws at line.get(0).
        val index = line.indexOf(':', 1)
        when {
            index != -1 -> addPair(line.substring(0, index), line.substring(index + 1))
            line.get(0) == ':' -> addPair("", line.substring(1))
            else -> addPair("", line)
        }
    }

    fun addPair(name: String, value: String) {
        // Names sit at even indexes with their value right after; only the value is trimmed.
        entries.add(name)
        entries.add(value.trim())
    }

    @Suppress("UNCHECKED_CAST")
    fun build(): yx.v_2 = yx.v_2((entries as List<String>).toTypedArray())

    operator fun get(name: String): String? {
        // Scans name slots backward so the newest duplicate wins, ignoring case: after
        // addPair("A","1") and addPair("a","2"), get("A") returns "2".
        for (i in entries.size - 2 downTo 0 step 2) {
            if (name.equals(entries[i] as String?, ignoreCase = true)) {
                return entries[i + 1] as String?
            }
        }
        return null
    }

    fun peek(): r1_2? =
        if (entries.isEmpty()) {
            null
        } else {
            entries[entries.size - 1] as r1_2
        }

    fun collapseTop(): Boolean {
        // A lone element is the finished root, and true tells readNext to stop.
        if (entries.size == 1) {
            return true
        }

        // The finished value is popped, then the element beneath decides its place: under a u1_2,
        // that element is popped too and value.value goes into the t1_2 map a keyed by its a;
        // under an s1_2 it is appended to list a; anything else drops it.
        val value = peek()
        pop()

        if (peek() is u1_2) {
            val name = peek() as u1_2?
            pop()
            (peek() as t1_2?)?.let { parent ->
                if (name != null && value != null) {
                    parent.a[name.a] = value.value
                }
            }
        } else if (peek() is s1_2) {
            (peek() as s1_2?)?.let { parent ->
                if (value != null) {
                    parent.a.add(value.value)
                }
            }
        }

        return false
    }

    fun addValue(newTop: q1_2): Boolean {
        val value = newTop.g()
        // On an empty stack a non-null value becomes the root v1_2 and true ends reading; a null
        // value attaches nothing and returns false.
        if (peek() == null && value != null) {
            entries.add(v1_2(value))
            return true
        }

        if (peek() is u1_2) {
            val name = peek() as u1_2
            pop()
            (peek() as t1_2).a[name.a] = value
        } else if (peek() is s1_2) {
            (peek() as s1_2).a.add(value)
        }

        return false
    }

    // Reads one JSON token and keeps reading until the root value is complete.
    fun readNext(w: w1_2) {
        val reader = w.b as io.sentry.vendor.gson.stream.a_2
        // Cases 1 and 3 push an empty s1_2 or t1_2, 5 pushes a u1_2 from reader.S(), 2 and 4 close
        // the top through collapseTop, 6 to 9 pass a value to addValue, and 10 stops at once.
        val collapse = when (p1_2.`$SwitchMap$io$sentry$vendor$gson$stream$b_2`[reader.h0().ordinal]) {
            1 -> {
                reader.b()
                entries += s1_2()
                false
            }
            2 -> {
                reader.p()
                collapseTop()
            }
            3 -> {
                w.i()
                entries += t1_2()
                false
            }
            4 -> {
                w.k()
                collapseTop()
            }
            5 -> {
                entries += u1_2(reader.S())
                false
            }
            6 -> addValue(o1_2(w, 0))
            7 -> addValue(TaskDispatcher(8, this, w))
            8 -> addValue(o1_2(w, 1))
            9 -> {
                reader.V()
                addValue(ValueProvider(22))
            }
            10 -> true
            else -> false
        }

        // Every token that doesn't end reading adds one nested call, so call depth grows with the
        // input's token count.
        if (!collapse) {
            readNext(w)
        }
    }

    fun pop() {
        if (entries.isNotEmpty()) {
            entries.removeAt(entries.size - 1)
        }
    }

    /**
     * Returns b of the first record whose class a equals key or is a supertype of it, so a
     * subclass key matches a parent entry; only this method takes the instance lock.
     */
    @Synchronized
    fun <Z> findTag(key: Class<Z>): ta.m<Z>? {
        for (value in entries) {
            val entry = value as kb.d_2<*>
            if (entry.a.isAssignableFrom(key)) {
                @Suppress("UNCHECKED_CAST")
                return entry.b as ta.m<Z>
            }
        }
        return null
    }

    fun addAllWeak(values: ArrayList<*>) {
        // Cleared references go first; a value is then added only if no entry already refers to
        // that same object, compared by identity.
        entries.removeAll { (it as WeakReference<*>).get() == null }

        values.forEach { value ->
            if (entries.firstOrNull { (it as WeakReference<*>).get() === value } == null) {
                entries += WeakReference(value)
            }
        }
    }

    fun runEach(action: (Any) -> Unit, onFailure: (Throwable) -> Unit): Int {
        // Live referents are copied out, deduplicated by identity, and entries is emptied before
        // any action runs, so each registration fires once; a failing action goes to onFailure,
        // the rest still run, and the number dispatched is returned.
        val dispatchable = ArrayList<Any>()
        for (value in entries) {
            val strongRef = (value as WeakReference<*>).get() ?: continue
            if (dispatchable.firstOrNull { it === strongRef } == null) {
                dispatchable += strongRef
            }
        }
        entries.clear()

        dispatchable.forEach { value ->
            runCatching { action(value) }.exceptionOrNull()?.let { error ->
                onFailure(error)
            }
        }

        return dispatchable.size
    }

    fun removeWhen(
        predicate: (Any) -> Boolean,
        action: (Any) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        // Cleared and matching references are removed while scanning and others stay; actions run
        // only after the scan, so an action that edits entries doesn't disturb the iterator.
        val dispatchable = ArrayList<Any>()
        val iterator = entries.iterator()

        while (iterator.hasNext()) {
            val value = (iterator.next() as WeakReference<*>).get()
            if (value == null) {
                iterator.remove()
                continue
            }

            if (predicate(value)) {
                iterator.remove()
                if (dispatchable.firstOrNull { it === value } == null) {
                    dispatchable += value
                }
            }
        }

        dispatchable.forEach { value ->
            runCatching { action(value) }.exceptionOrNull()?.let { error ->
                onFailure(error)
            }
        }
    }

    fun removeAll(name: String) {
        var i = 0
        while (i < entries.size) {
            if (name.equals(entries[i] as String?, ignoreCase = true)) {
                entries.removeAt(i)
                entries.removeAt(i)
                // The next pair shifts into slot i, so i steps back to recheck it:
                // ["a","1","A","2","b","3"] with name "a" leaves ["b","3"].
                i -= 2
            }

            i += 2
        }
    }
}
