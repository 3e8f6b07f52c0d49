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
}
