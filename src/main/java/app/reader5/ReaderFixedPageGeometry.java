/*
 * Wraps a page's element list and gives it value equality, a hash and a text form by delegating to
 * the list.
 */
package app.reader5;

import java.util.ArrayList;

public final class ReaderFixedPageGeometry {
    public final ArrayList elements;

    public ReaderFixedPageGeometry(ArrayList elements) {
        // Stores the list as given, so later changes to it alter the results of equals and
        // hashCode; a null list makes both throw.
        this.elements = elements;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof ReaderFixedPageGeometry) && this.elements.equals(((ReaderFixedPageGeometry) obj).elements);
    }

    public final int hashCode() {
        return this.elements.hashCode();
    }

    public final String toString() {
        return "ReaderFixedPageGeometry(elements=" + this.elements + ')';
    }
}
