package app.callbacks;

public enum TextMode {
    EditableText,
    StaticText;

    /**
     * Built once from values(), so the order matches the declaration order.
     */
    private static final dt.a_2 entries = bc.a_2.h(values());

    public static dt.a_2 getEntries() {
        return entries;
    }
}
