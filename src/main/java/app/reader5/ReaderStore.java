package app.reader5;

import app.epub.util.DrmFormat;
import java.io.Closeable;
import records.QueueRecordFactory;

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

    default byte[] readBytes(String name, QueueRecordFactory factory) {
        return null;
    }

    /**
     * Only these four have no default, and every store must supply them.
     */
    boolean exists(String name);

    byte[] writeBytes(String name, boolean flag, byte[] data);

    boolean isClosed();

    DrmFormat getStore();
}
