/*
 * Pairs an index with parallel key and value lists; toString shows only the index.
 */
package app.text3;

import java.util.ArrayList;

public final class Row {
    public int index;
    public ArrayList<String> keys;
    public ArrayList<String> values;

    @Override
    public final String toString() {
        return String.valueOf(this.index);
    }
}
