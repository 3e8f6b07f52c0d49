/*
 * Helpers for scanning authentication header text. The helpers decide which characters may form a
 * token, move a cursor past spaces, and append a parsed scheme once the cursor reaches a comma or
 * the end of the string.
 */
package http.auth;

import java.util.ArrayList;
import java.util.Set;
import app.talnenia.functions.p_2;
import ws.n_2;

public abstract class HeaderTokens {

    public static final Set tokenSymbols =
             n_2.H0(new Character[]{
                 '!', '#', '$', '%', '&', '\'', '*', '+', '-', '.',
                 '^', '_', '`', '|', '~'});
    /**
     * Holds the same six symbols as the character class in tokenPattern.
     */
    public static final Set uriUnreservedSymbols =
            n_2.H0(new Character[]{'-','.', '_','~', '+', '/'});
    public static final p_2 tokenPattern = new p_2("[a-zA-Z0-9\\-._~+/]+=*");
    public static final p_2 escapePattern = new p_2("\\\\.");

    public static final boolean isTokenChar(char ch) {
        // Ranges work because '{', '[' and ':' directly follow 'z', 'Z' and '9'; 'q' passes here,
        // '~' falls through to tokenSymbols.
        if (('a' <= ch && ch < '{') ||
            ('A' <= ch && ch < '[') ||
            ('0' <= ch && ch < ':')) {
            return true;
        }
        return tokenSymbols.contains(Character.valueOf(ch));
    }



    // Adds the scheme when index is at the end or at a comma; returns -1 at the end,
    // the index after the comma otherwise, or null when no separator follows.
    public static final Integer addAuthSchemeAt(ArrayList list, AuthScheme authScheme, int index, String value) {
       if (index == value.length() || value.charAt(index) == ',') {

           list.add(authScheme);

           if (index == value.length()) {
               return -1;
           }

           if (value.charAt(index) == ',') {
               return index + 1;
           }

           throw new IllegalStateException("");
       } else {

           return null;
       }
    }

    public static final int skipSpaces(int index, String value) {
        String str = value;
        // Skips only ' ', not tabs: skipSpaces(1, "a  b") returns 3, and an all-space tail yields
        // value.length().
        while (index < str.length() && str.charAt(index) == ' ') {
            ++index;
        }
        return index;
    }


}
