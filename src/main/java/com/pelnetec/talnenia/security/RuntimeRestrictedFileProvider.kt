/*
 * Wraps FileProvider so that, while AppStartupState reports a restricted run, no file can be read,
 * listed, typed or changed through it. Every override checks isRestricted() on each call, so the
 * provider follows changes in that state. Each override is final, so a subclass cannot skip the
 * check.
 */
package com.pelnetec.talnenia.security

import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import app.integrity.AppStartupState
import java.io.FileNotFoundException

open class RuntimeRestrictedFileProvider : FileProvider() {
    final override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        return if (AppStartupState.isRestricted()) {
            // The empty cursor keeps the requested columns, or display name and size when none are
            // given, so callers see no rows instead of an error.
            MatrixCursor(projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE))
        } else {
            super.query(uri, projection, selection, selectionArgs, sortOrder)
        }
    }

    final override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        if (AppStartupState.isRestricted()) {
            throw FileNotFoundException("应用运行环境受限")
        }
        // checkNotNull turns a null descriptor from the base class into an IllegalStateException,
        // which matches the non-null return type.
        return checkNotNull(super.openFile(uri, mode))
    }

    final override fun getType(uri: Uri): String? {
        return if (AppStartupState.isRestricted()) null else super.getType(uri)
    }

    final override fun insert(uri: Uri, values: ContentValues): Uri? {
        return if (AppStartupState.isRestricted()) null else super.insert(uri, values)
    }

    final override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        // Restricted deletes and updates report that 0 rows changed.
        return if (AppStartupState.isRestricted()) 0 else super.delete(uri, selection, selectionArgs)
    }

    final override fun update(
        uri: Uri,
        values: ContentValues,
        selection: String?,
        selectionArgs: Array<out String>?,
    ): Int {
        return if (AppStartupState.isRestricted()) 0 else super.update(uri, values, selection, selectionArgs)
    }
}
