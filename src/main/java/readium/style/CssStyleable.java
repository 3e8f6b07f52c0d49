/*
 * Lets a type describe its style as a map of CSS property names to values, and gives it a default
 * toCss that turns the map into text. Only toCss reads cssProperties, and it reads it once per
 * call.
 */
package readium.style;

import builders.StyleMap;
import collections.IterableExtensions;
import app.cursor.CursorColumns;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface CssStyleable extends CssValue {
  StyleMap cssProperties();

  // Emits every non-null property as an "!important" declaration, one per line.
  default String toCss() {
    StyleMap properties = cssProperties();
    // Keeps only entries with a non-null value, in the order they are visited, so null-valued
    // names never reach the output.
    LinkedHashMap map = new LinkedHashMap<>();
    for (Map.Entry entry : (Set<Map.Entry>) properties.entrySet()) {
      if (entry.getValue() != null) {
        map.put(entry.getKey(), entry.getValue());
      }
    }
    // A map whose values are all null produces the empty string and skips the joining step.
    if (map.isEmpty()) {
      return "";
    }
    ArrayList list = new ArrayList<>(map.size());
    for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
      // For example, an entry "--x" with value "2" becomes the line "--x: 2 !important;".
      list.add(entry.getKey() + ": " + entry.getValue() + " !important;");
    }
    return CursorColumns.concat(IterableExtensions.joinToString(list, "\n", null, null, null, 62), "\n");
  }
}
