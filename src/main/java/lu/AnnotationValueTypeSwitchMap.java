/*
 * Builds a table once, at class load, from each annotation argument value type in Kotlin's
 * metadata protobuf to a fixed number, BYTE 1 through ARRAY 13. Code can then branch on these
 * numbers rather than on ordinals, which depend on the order in which the constants are declared.
 */
package lu;

public abstract class AnnotationValueTypeSwitchMap {
    public static final int[] $SwitchMap$av$d_2;

    static {
        // Sized from values() so every constant has a slot; slots not set below stay 0.
        int[] map = new int[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.values().length];
        // Each assignment sits in its own try: if a constant is absent from the enum at runtime,
        // reading it throws NoSuchFieldError, which leaves that one slot at 0 while the others
        // still fill in.
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.BYTE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.SHORT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.INT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.LONG.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.CHAR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.FLOAT.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.DOUBLE.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.BOOLEAN.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            // Numbers 9 to 13 cover the kinds that are not primitive: string, class, enum,
            // annotation and array.
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.STRING.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.CLASS.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.ENUM.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.ANNOTATION.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            map[kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.Annotation.Argument.Value.Type.ARRAY.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        // Assigned only once the table is complete, so the static field never holds a partly
        // filled array.
        $SwitchMap$av$d_2 = map;
    }
}
