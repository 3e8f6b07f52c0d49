/*
 * Runs as a suspend lambda that opens a protected book: it checks its captured inputs, builds a
 * validator over the source and target files, and opens the book through DrmFileOpener.openBook
 * with a selector keyed by artifact id and timestamp.
 */
package com.pelnetec.talnenia.drm

import license.BackupStore
import drm.BookPackage
import app.tts4.SdkInitializer
import java.io.File
import kotlin.jvm.internal.Ref

class BackfillSuspendLambda(
    val sourceFile: File,
    val targetFile: File?,
    val descriptor: BookPackage?,
    val state: Ref.ObjectRef<Any?>,
    val backupStore: BackupStore?,
    val timestamp: Long,
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        // A missing target, package or store throws IllegalArgumentException before opening
        // starts.
        val target = requireNotNull(targetFile)
        val bookPackage = requireNotNull(descriptor)
        // Read from the shared Ref only when invoked; null is allowed, but any other type throws
        // ClassCastException.
        val handle = state.element as DrmFileHandle?
        val validator = BookFileValidator(sourceFile, target, bookPackage, handle)
        val store = requireNotNull(backupStore)
        val manager = SdkInitializer.licenseManager()
        val artifact = bookPackage.descriptor.artifact
        val key = Pair(artifact.id, timestamp)
        val selector = TimestampSelector(
            key,
            manager.clock::current,
            ActionInvoker(manager, store, 1),
            validator::isIntact,
            ArtifactRestoreAction(manager, validator, store, artifact, 3),
        )
        return DrmFileOpener.openBook(validator, store, selector::currentId)
    }
}
