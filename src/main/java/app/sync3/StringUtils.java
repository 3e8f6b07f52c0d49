/*
 * String helpers: a fixed three-entry option set and a whitespace stripper.
 */
package app.sync3;

import java.util.Set;
import app.util7.CharUtils;
import arrays.ArrayUtils;

public abstract class StringUtils {
   public static final Set<String> KNOWN_OPTIONS = ArrayUtils.toSet(new String[]{"timeout", "offline", "tls"});

   /**
    * Walks input one char at a time and appends every char that CharUtils does not report as
    * whitespace; if spaces count as whitespace, "a b" gives "ab".
    */
   public static String removeWhitespace(String input) {
      StringBuilder builder = com.google.android.gms.internal.play_billing.g0_2.s(input, "input");
      int index = 0;

      while(index < input.length()) {
         char c = input.charAt(index);
         if (!CharUtils.isWhitespace(c)) {
            builder.append(c);
         }

         ++index;
      }

      return builder.toString();
   }
}
