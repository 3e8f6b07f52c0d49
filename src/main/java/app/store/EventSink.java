/*
 * Callback interface for pushing a sort order change or a text message to a listener.
 */
package app.store;

import app.constants.SortOrder;

public interface EventSink {
    void notifyEvent(SortOrder sortOrder);

    void notifyMessage(String message);
}
