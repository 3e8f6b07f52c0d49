package app.drm.migration

import drm.DrmDescriptor
import java.io.File

/** What the v1 migration reads besides the user database: the stored v2 artifact records. */
class MigrationRepository {
    val manifests = ArtifactManifests()
}

/** A stored v2 artifact record: the book file ([path], under the book folder) and its descriptor. */
class ArtifactManifest(val path: String, val encryption: DrmDescriptor)

/**
 * The v2 artifact records of a book folder (one sealed record per user, resource and kind). This
 * build writes none and cannot open them (the record store and its descriptor parser are not in
 * the build), so a lookup finds no record and the book is inspected without a descriptor, the same
 * as a book whose record is missing.
 */
class ArtifactManifests {

    /**
     * The record of [resourceId]/[kind] for [user] in [bookDirectory]; [verified] asks for one whose
     * file is present with its recorded size. Null when there is none this build can read.
     */
    fun find(bookDirectory: File, user: String, resourceId: String, kind: String, verified: Boolean): ArtifactManifest? = null
}
