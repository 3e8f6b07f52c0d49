/*
 * Static lookup tables and digit-scanning helpers for preparing Chinese text. The tables pair
 * opening brackets with their closers, map decorative punctuation to ASCII, hold one numeral
 * string per digit value, and list phrase substitutions. The helpers work on ASCII digit runs:
 * matchPureInt finds where a run ends, matchTraditionalFour recognises a standalone four-digit
 * number that begins with 1 or 2, and digitsToChinese spells a range of digits one character at a
 * time.
 */
package app.speech2;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;



public final class ChineseTextUtils {
   public static final ChineseTextUtils INSTANCE = new ChineseTextUtils();
   // Opening bracket to matching closing bracket
   public static final Object BRACKET_PAIRS;
   public static final Set CLOSING_BRACKETS;
   // Decorative punctuation mapped to plain ASCII
   public static final Object SYMBOL_REPLACEMENTS;
   public static final String[] CHINESE_DIGITS;
   // Phrase replacements
   public static final List PHRASE_REPLACEMENTS;

   static {
      BRACKET_PAIRS = MapsKt.mapOf(new Pair[]{new Pair('(', ')'), new Pair('\uff08', '\uff09'), new Pair('[', ']'), new Pair('\u3010', '\u3011'), new Pair('\u3014', '\u3015')});
      // Built from the map's values, so adding a bracket pair also adds its closer here.
      CLOSING_BRACKETS = CollectionsKt.toSet((Iterable) ((Map) BRACKET_PAIRS).values());
      SYMBOL_REPLACEMENTS = MapsKt.mapOf(new Pair[]{new Pair('\u2753', "?"), new Pair('\u2757', "!"), new Pair('\u2755', "!"), new Pair('\u2754', "?"), new Pair('\u2014', "-"), new Pair('\u2013', "-"), new Pair('\u2043', "-"), new Pair('\u2010', "-"), new Pair('\u2011', "-"), new Pair('\u2e3a', "-"), new Pair('\u2e3b', "-"), new Pair('\uff5e', "~"), new Pair('\ufe4f', "_"), new Pair('\ufe4d', "_"), new Pair('\ufe4e', "_")});
      // Indexed by digit value, because digitsToChinese computes charAt(i) - 48; position i must
      // hold the numeral for digit i.
      CHINESE_DIGITS = new String[]{"\u96f6", "\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d", "\u4e03", "\u516b", "\u4e5d"};
      PHRASE_REPLACEMENTS = CollectionsKt.listOf(new Pair[]{new Pair("\u4f7f\u5f92\u884c\u4f20", "\u4f7f\u5f92\u884c \u4f20"),
              new Pair("\u4f7f\u5f92\u884c\u50b3", "\u4f7f\u5f92\u884c \u50b3"),
              new Pair("\u4f20\u798f\u97f3", "\u8239\u798f\u97f3"), new Pair("\u9577\u8001", "\u9577 \u8001"),
              new Pair("\u957f\u8001", "\u957f \u8001"), new Pair("\u9577\u5b50", "\u9577 \u5b50"),
              new Pair("\u957f\u5b50", "\u957f \u5b50"), new Pair("\u85c9\u7740", "\u501f\u7740"),
              new Pair("\u7740\u8ff7", "\u7740\u4e86\u8ff7"), new Pair("\u809a\u5b50", "\u809a\u76ae"),
              new Pair("\u5dee\u6d3e", "\u62c6\u6d3e")});
   }

   // Returns the index just past the run of ASCII digits starting at start
   public static int matchPureInt(int start, String text) {
      // ':' is the character right after '9', so the test stops at the first non-digit. For
      // example, start 2 in "ab123x" returns 5, and a non-digit at start, or start at or past the
      // length, returns start unchanged.
      for (; start < text.length(); start++) {
         char ch = text.charAt(start);
         if ('0' > ch || ch >= ':') {
            break;
         }
      }
      return start;
   }

   /**
    * Precondition: every char in [start, end) must be an ASCII digit. Anything else gives an index
    * outside 0–9, for example 'a' gives 49, and throws ArrayIndexOutOfBoundsException. An empty
    * range returns "".
    */
   public static String digitsToChinese(int start, int end, String text) {
      StringBuilder builder = new StringBuilder();

      for (int i = start; i < end; ++i) {
         int index = text.charAt(i) - 48;
         builder.append(CHINESE_DIGITS[index]);
      }

      return builder.toString();
   }

   // Returns the end of a standalone four-digit number starting with 1 or 2, or -1
   public static int matchTraditionalFour(int start, String text) {
      // Requires a leading '1' or '2' and at least four characters from start.
      if (start < text.length() && (text.charAt(start) == '1' || text.charAt(start) == '2')) {
         int end = start + 4;
         if (end <= text.length()) {
            // Offset 0 was checked above, so only offsets 1 to 3 must be digits here.
            for (int offset = 1; offset < 4; offset++) {
               char ch = text.charAt(start + offset);
               if ('0' > ch || ch >= ':') {
                  return -1;
               }
            }

            // A digit right after the four makes it part of a longer number, so it is rejected.
            // For example, "in 1998." from start 3 returns 7, while "12345" from 0 returns -1.
            if (end < text.length()) {
               char ch = text.charAt(end);
               if ('0' <= ch && ch < ':') {
                  return -1;
               }
            }

            return end;
         }
      }

      // Reached when start is out of range, the lead char is not '1' or '2', or fewer than four
      // chars remain.
      return -1;
   }
}
