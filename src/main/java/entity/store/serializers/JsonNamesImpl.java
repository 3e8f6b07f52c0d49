/*
 * A runtime instance of the JsonNames annotation, built from a name array, with annotation-style
 * equality, hashing and text.
 */
package entity.store.serializers;

import java.util.Arrays;
import app.text2.TextUtils2;

public final class JsonNamesImpl implements kotlinx.serialization.json.JsonNames {
    public final String[] names;

    public JsonNamesImpl(String[] names) {
        this.names = names;
    }

    @Override
    public final String[] names() {
        return names;
    }

    @Override
    public final Class annotationType() {
        return kotlinx.serialization.json.JsonNames.class;
    }

    /**
     * Matches any JsonNames, not only this class, by comparing the name arrays element by element.
     * Two null arrays also compare equal.
     */
    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof kotlinx.serialization.json.JsonNames)) return false;
        String[] names = ((kotlinx.serialization.json.JsonNames) other).names();
        if (!Arrays.equals(this.names, names)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Equal name arrays give equal hashes after the fixed XOR, which keeps hashCode consistent
        // with equals.
        return Arrays.hashCode(names) ^ 0x17afccb8;
    }

    @Override
    public final String toString() {
        // For names {"a", "b"}, the middle part is [a, b].
        return TextUtils2.concatThree("@kotlinx.serialization.json.JsonNames(names=", Arrays.toString(names), ")");
    }
}
