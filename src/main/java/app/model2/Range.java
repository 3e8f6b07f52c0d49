/*
 * A serializable pair of integer bounds whose Companion supplies RangeSerializer.
 */
package app.model2;

@kotlinx.serialization.Serializable
public final class Range {
    
    public int minValue;
    
    public int maxValue;
    
    public static final PageSerializerHolder Companion = new PageSerializerHolder();
}
