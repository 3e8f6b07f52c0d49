package app.dictionary;

import java.util.HashMap;
import java.util.List;

/**
 * One conversion dictionary: each key maps to its candidate replacements, as loaded from a
 * dictionary text file.
 */
public class DictionaryData {
    public final int kind;
    public HashMap<String, List<String>> entries = new HashMap<>();

    public DictionaryData(int kind) {
        this.kind = kind;
    }
}
