/*
 * Maps a list-style-type keyword to an integer code in styleType, from 1 for decimal through 9 for
 * upper-alpha.
 */
package app.css;

import java.util.ArrayList;

public final class ListStyleProperty extends StyleProperty {
    /**
     * StyleParser presets 0 before parsing, and that value remains when the keyword is not one of
     * the nine listed.
     */
    public int styleType;
    /**
     * Exactly one value after the name returns true, even for an unrecognized keyword. Only a
     * wrong token count returns false, and StyleParser then drops the declaration.
     */
    @Override public final boolean parse(ArrayList<String> params) {
        if (params.size() == 2) {
            if (params.get(1).equals("decimal")) {
                styleType = 1;
                return true;
            } else if (params.get(1).equals("decimal-leading-zero")) {
                styleType = 2;
                return true;
            } else if (params.get(1).equals("lower-roman")) {
                styleType = 3;
                return true;
            } else if (params.get(1).equals("upper-roman")) {
                styleType = 4;
                return true;
            } else if (params.get(1).equals("lower-greek")) {
                styleType = 5;
                return true;
            } else if (params.get(1).equals("lower-latin")) {
                styleType = 6;
                return true;
            } else if (params.get(1).equals("upper-latin")) {
                styleType = 7;
                return true;
            } else if (params.get(1).equals("lower-alpha")) {
                styleType = 8;
                return true;
            } else if (params.get(1).equals("upper-alpha")) {
                styleType = 9;
                return true;
            }
            return true;
        }
        return false;
    }
}
