/*
 * Exposes a single file as a readable resource whose blocking work runs on the IO dispatcher. A
 * read goes from h0 through readFileResult, which calls readRange and turns thrown errors into a
 * failure value instead of letting them escape. The RandomAccessFile handle and the length are
 * created lazily, while the source and properties are built once when the object is constructed.
 * close looks at the lazy delegate of the handle through reflection, and only if it was created
 * does it launch the close task.
 */
package app.reader.file

import app.body.k_2
import app.body.l
import app.body.m
import closing.CloseTask
import java.io.File
import java.io.RandomAccessFile
import java.nio.channels.Channels
import kotlin.reflect.jvm.isAccessible
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import st.g0_2
import regex.g_2

class FileResource(
    private val file: File
) : m {

    /**
     * Created on first use by FileResourceLazy with index 0. readRange reads through this handle's
     * channel, and close inspects this delegate to decide whether anything needs releasing.
     */
    private val randomAccessFile: Any? by lazy(FileResourceLazy(this, 0))

    private val source: l = l(k_2().apply { n8.f_2.K(this, file.name) })

    private val properties: q00.a_2 = bc.a_2.D(file)

    private val length: Any? by lazy(FileResourceLazy(this, 1))

    override suspend fun S(): Any? {
        return withContext(Dispatchers.IO, FileResourceTask(this, null, 1) as (suspend CoroutineScope.() -> Any?))
    }

    override suspend fun T(): Any? {
        return q00.p_2(source)
    }

    override fun V(): q00.a_2 {
        return properties
    }

    override suspend fun h0(range: rt.l?): Any? {
        // The read runs on Dispatchers.IO, and readFileResult converts any exception or
        // OutOfMemoryError into a result value.
        return withContext(Dispatchers.IO) { readFileResult(this@FileResource, range) }
    }

    override fun close() {
        // Only release the file when its lazy holder has been created.
        val property = ::randomAccessFile
        // Starts as true, so if the delegate is not a Lazy, close still launches the close task.
        var initialized = true
        run {
            // The accessibility flag is raised only long enough to read the delegate, then
            // restored to its earlier value.
            val accessible = property.isAccessible
            property.isAccessible = true
            initialized = (property.getDelegate() as? Lazy<*>)?.isInitialized() ?: true
            property.isAccessible = accessible
        }
        if (initialized) {
            // The close task runs asynchronously in GlobalScope, so close returns before the file
            // is actually released.
            GlobalScope.launch(block = CloseTask(this, null, 8) as (suspend CoroutineScope.() -> Unit))
        }
    }

    override fun toString(): String =
        "${javaClass.simpleName}(${file.path})"

    companion object {

        @JvmStatic
        fun readRange(resource: FileResource, range: rt.l?): ByteArray {
            // A null range reads the whole file with readBytes and never touches the lazy
            // RandomAccessFile.
            if (range == null) {
                return resource.file.readBytes()
            }

            val bounded = g_2.g(range)
            val start = bounded.a
            g_2.D(bounded)
            // An empty range returns zero bytes before the lazy file handle is opened.
            if (bounded.isEmpty()) {
                return ByteArray(0)
            }

            val file = a8.f_2.s(resource.randomAccessFile as q00.q_2) as RandomAccessFile
            file.channel.position(start)
            val stream = Channels.newInputStream(file.channel)
            // The end bound is inclusive, so start 10 and end 19 give a count of 10 bytes.
            val count = bounded.b - start + 1
            return g0_2.A(stream, count)
        }
    }
}
