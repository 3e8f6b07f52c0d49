/*
 * Reads a T from a file through a BookRepository serializer until close sets the closed flag;
 * after that, readValue throws IllegalStateException. Each read opens a freshly wrapped input
 * stream, which use closes when the serializer returns.
 */
package store

import instrumentation.FileStreams
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.util.concurrent.atomic.AtomicBoolean

open class FileDataStore<T>(
    val file: File,
    val serializer: BookRepository<T>
) : ValueReader<T> {

    val closed = AtomicBoolean(false)

    override suspend fun readValue(): T {
        if (closed.get()) {
            throw IllegalStateException("This scope has already been closed.")
        }
        return try {
            FileStreams.wrap(FileInputStream(file), file).use { serializer.readFrom(it) }
        } catch (e: FileNotFoundException) {
            // A missing file yields the serializer's default value
            if (!file.exists()) {
                return serializer.defaultValue()
            }
            // If the file exists when the exception is caught, the read is tried once more, and a
            // second failure propagates.
            FileStreams.wrap(FileInputStream(file), file).use { serializer.readFrom(it) }
        }
    }

    override fun close() {
        closed.set(true)
    }

}
