package app.shelf;

import java.util.ArrayList;

/**
 * books is a raw ArrayList, so its element type is not checked.
 */
public interface ShelfSelectionListener {
    void onBooksRemoved(ArrayList books);

    void onDeleteEnabledChanged(boolean enabled);

    void onDismiss();

    void onEditModeChanged(boolean editMode);

    void onSelectAllChanged(boolean selectAll);

    /** The selected books changed (a raw list, as with onBooksRemoved). */
    void onSelectionChanged(ArrayList books);

    /** The shelf list became empty (true) or got items (false). */
    void onEmptyStateChanged(boolean empty);
}
