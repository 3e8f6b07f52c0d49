/*
 * Fixed field-name collections: fourteen header names and ten entry names, where the first seven,
 * schemaVersion through artifactKind, appear in both.
 */
package drm;

import java.util.List;
import java.util.Set;

import app.state.CommonUtils;

// Field names of the DRM manifest header and of an entry record.
public abstract class AadFieldsSpec {
    /**
     * Kotlin's toSet keeps the array's order, and the set serves membership tests on header names.
     */
    public static final Set ALLOWED_HEADER_FIELDS = kotlin.collections.ArraysKt.toSet(new String[]{"schemaVersion", "drmProfile", "environment", "resourceId", "artifactId", "releaseId", "artifactKind", "keyId", "keyGeneration", "contentAlgorithm", "contentKdf", "chunkSize", "aadFields", "entries"});
    public static final List ALLOWED_ENTRY_FIELDS = CommonUtils.listOfElements(new String[]{"schemaVersion", "drmProfile", "environment", "resourceId", "artifactId", "releaseId", "artifactKind", "entryPath", "chunkCount", "plainLength"});
}
