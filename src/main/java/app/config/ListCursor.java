/*
 * Mutable cursor over an ArrayList: hasNext is true while index is below the list size, and
 * callers advance index themselves.
 */
package app.config;

import java.util.ArrayList;

public final class ListCursor {

    public int index;

    public ArrayList items;

    public boolean hasNext() {
        if (this.index < this.items.size()) {
            return true;
        }
        return false;
    }
}
