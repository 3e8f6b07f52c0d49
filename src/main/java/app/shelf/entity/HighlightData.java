/*
 * Serializable highlight holding location, text and a boxed color that may be null; its companion
 * is DispatchOrder.
 */
package app.shelf.entity;

@kotlinx.serialization.Serializable
public final class HighlightData {
    public static final DispatchOrder Companion = new DispatchOrder();
    public String location;
    public String text;
    public Integer color;

}
