package app.reader5;

import app.epub.util.DrmFormat;
import java.io.Closeable;

public interface ReaderStore extends Closeable {
    /**
     * Optional operations default to returning null or doing nothing, so callers must allow a null
     * id, rights or bytes.
     */
    default Long getIdByKey(String key) {
        return null;
    }

    default ReaderContentRights getContentRights() {
        return null;
    }

    default void setTtsEnabled(boolean enabled) {
    }

    default void setCopyLimit(long limit) {
    }

    default void setSearchAndSelection(boolean search, boolean selection) {
    }

    default byte[] readBytes(String name, kotlin.jvm.functions.Function1<?, byte[]> decrypt) {
        return null;
    }

    /** The store's DRM format; another name for getStore(). */
    default DrmFormat drmFormat() {
        return getStore();
    }

    /** Decrypts one entry's bytes; another name for writeBytes(). */
    default byte[] decrypt(String name, boolean flag, byte[] data) {
        return writeBytes(name, flag, data);
    }

    /**
     * Stores that read a plain range of an entry themselves override these three. With the
     * defaults the caller reads the entry from the archive and passes it to decrypt().
     */
    default boolean isEncrypted(String name) {
        return false;
    }

    default Long entrySize(String name) {
        return null;
    }

    default byte[] readRange(String name, kotlin.ranges.LongRange range) {
        return null;
    }

    /**
     * The store to read the book file at {@code path} (file key {@code key}) through, as the global
     * TTS player opens it: a plain book needs none and gives null, its entries are read from the
     * zip itself. A protected book (a v2 "META-INF/wdrm.json" or v1 "META-INF/encryption" marker)
     * needs its DRM session, which is opened only by the reader, so it fails here.
     */
    static ReaderStore open(String key, String path, tts2.TtsActiveSessionSnapshot snapshot) throws java.io.IOException {
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(path)) {
            if (zip.getEntry("META-INF/wdrm.json") == null && zip.getEntry("META-INF/encryption") == null) {
                return null;
            }
        }
        throw new java.io.IOException("protected book " + key + " needs its DRM session: " + snapshot.getResourceId());
    }

    /**
     * Only these four have no default, and every store must supply them.
     */
    boolean exists(String name);

    byte[] writeBytes(String name, boolean flag, byte[] data);

    boolean isClosed();

    DrmFormat getStore();
}
