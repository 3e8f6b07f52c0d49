/*
 * Base of every parsed declaration: name holds the CSS property name, and parse fills the subclass
 * fields from the tokens.
 */
package app.css;

import java.util.ArrayList;

public abstract class StyleProperty {
    public String name;

    public abstract boolean parse(ArrayList<String> params);
}
