/*
 * Three content kinds with camelCase string values, plus a lazily built serializer that
 * ContentTypeCompanion returns.
 */
package app.constants;

public enum ContentType {

    Bookmark("bookmark"),


    Note("note"),


    BookProgress("bookProgress");

    private final String value;

    ContentType(String _value) {
        this.value = _value;
    }

    public final String getValue() {
        return this.value;
    }

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }

    private static final kotlin.enums.EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
    /**
     * Under PUBLICATION, racing first calls may each build a serializer, but all callers get the
     * first one stored; the value strings play no part in it.
     */
    public static final kotlin.Lazy $cachedSerializer$delegate = kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION,
            () -> kotlinx.serialization.internal.EnumsKt.createSimpleEnumSerializer("app.constants.ContentType", values()));
}
