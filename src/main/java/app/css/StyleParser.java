/*
 * Turns an inline CSS string into a list of parsed StyleProperty objects. The constructor splits
 * the text on semicolons and tokenizes each declaration. It looks the first token up in a shared
 * table of names to StyleKey, builds the matching property subclass with its defaults, and passes
 * the whole token list to its parse. Only declarations with a known name whose parse returns true
 * are kept, in source order, with the name copied onto the property.
 */
package app.css;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.HashMap;

public final class StyleParser {
    /**
     * Static table shared by every parser, filled on the first construction and reused afterwards.
     * Several names share one code, such as margin and padding, or border and border-left.
     */
    public static HashMap<String, StyleKey> propertyTypes;
    public final ArrayList<StyleProperty> properties = new ArrayList<>();

    public StyleParser(String css) {
        // Local compile-time constants, so they can serve as case labels in the switch below.
        final int box = 0;
        final int size = 1;
        final int list = 2;
        final int border = 3;
        final int color = 4;
        final int bgColor = 5;
        final int height = 6;
        final int align = 7;
        final int decoration = 8;
        final int weight = 9;
        if (propertyTypes == null) {
            propertyTypes = new HashMap<>();
            propertyTypes.put("margin", new StyleKey(box));
            propertyTypes.put("padding", new StyleKey(box));
            propertyTypes.put("border", new StyleKey(border));
            propertyTypes.put("border-left", new StyleKey(border));
            propertyTypes.put("color", new StyleKey(color));
            propertyTypes.put("background-color", new StyleKey(bgColor));
            propertyTypes.put("height", new StyleKey(height));
            propertyTypes.put("text-align", new StyleKey(align));
            propertyTypes.put("text-decoration", new StyleKey(decoration));
            propertyTypes.put("font-weight", new StyleKey(weight));
            propertyTypes.put("font-size", new StyleKey(size));
            propertyTypes.put("list-style-type", new StyleKey(list));
        }
        // Empty or blank segments, such as the one after a trailing semicolon, yield no tokens and
        // are skipped by the isEmpty check.
        String[] styles = css.split(";");
        for (String style : styles) {
            // Split the declaration into tokens separated by spaces, newlines and colons
            ArrayList<String> vals = new ArrayList<>();
            // ind is the start of the current token, or -1 between tokens. For "margin: 4px 8px"
            // the tokens are margin, 4px and 8px.
            int ind = -1, len = style.length();
            for (int i = 0; i < len; i++) {
                char ch = style.charAt(i);
                if (ch == ' ' || ch == '\n' || ch == ':') {
                    if (ind >= 0) {
                        vals.add(style.substring(ind, i));
                        ind = -1;
                    }
                } else if (ind < 0) { ind = i; }
            }
            if (ind > 0)
                vals.add(style.substring(ind));

            if (!vals.isEmpty()) {
                StyleProperty prop = null;
                // The first token is the property name. A name not in the table gives null, and
                // the declaration is ignored.
                final StyleKey type = propertyTypes.get(vals.get(0));
                if (type != null) {
                    // Each branch sets the default that a property keeps when parse accepts a
                    // value it does not recognize, such as justify for text-align or none for
                    // text-decoration.
                    switch (type.type) {
                        case box:
                            prop = new BoxProperty();
                            break;
                        case border:
                            prop = new BorderProperty();
                            BorderStyle borderStyle = BorderStyle.none;
                            break;
                        case color:
                            prop = new ColorProperty();
                            ((ColorProperty) prop).color = Color.TRANSPARENT;
                            break;
                        case height:
                            prop = new HeightProperty();
                            break;
                        case size:
                            // The constructor argument selects the parse and createSpan branch: 0
                            // for size, 1 for weight, anything else for alignment.
                            prop = new TextStyleProperty(0);
                            break;
                        case weight:
                            prop = new TextStyleProperty(1);
                            ((TextStyleProperty) prop).value = FontWeight.normal;
                            break;
                        case align:
                            prop = new TextStyleProperty(2);
                            ((TextStyleProperty) prop).value = TextAlign.justify;
                            break;
                        case decoration:
                            prop = new TextDecorationProperty();
                            ((TextDecorationProperty) prop).decoration = TextDecoration.none;
                            break;
                        case list:
                            prop = new ListStyleProperty();
                            ((ListStyleProperty) prop).styleType = 0;
                            break;
                        case bgColor:
                            prop = new BackgroundColorProperty();
                    }
                }
                // parse receives the name as element 0, so each subclass counts it in its size
                // checks. The name is assigned only after parse succeeds.
                if (prop != null && prop.parse(vals)) {
                    prop.name = vals.get(0);
                    properties.add(prop);
                }
            }
        }
    }
}
