/*
 * Stateless save-image action with one shared SAVE_IMAGE instance; all SaveImageAction objects are
 * equal and hash alike, whatever value reached the superclass constructor.
 */
package app.quote;

import components.EventPropertyBuilder;

public final class SaveImageAction extends EventPropertyBuilder {
    public static final SaveImageAction SAVE_IMAGE = new SaveImageAction(2);

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SaveImageAction)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 782137027;
    }

    @Override
    public final String toString() {
        return "SaveImage";
    }

    public SaveImageAction(int i) {
        super(i);
    }
}
