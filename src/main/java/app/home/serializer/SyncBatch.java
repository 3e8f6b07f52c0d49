/*
 * Serializable batch record with twelve fields; EntryCompanion supplies its serializer. The
 * no-argument constructor fills in defaults, while the int constructor skips them and leaves every
 * field at its JVM default.
 */
package app.home.serializer;

import app.constants.ValidityStatus;
import io.github.zentelin.krdb.internal.interop.x_2;

import java.util.List;

@kotlinx.serialization.Serializable
public final class SyncBatch {

    public static final EntryCompanion Companion = new EntryCompanion();

	// Cached lazy array of child serializers
    public static final kotlin.Lazy[] $childSerializers = {
        null, null, null, null, null, null, null, null,
        null, null, null,
        kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new x_2(3))
    };

    public long timestamp;
    public int version;
    public int status;
    public long id;
    public int revision;
    public long size;
    public String title;
    public String author;
    public int count;
    public int priority;
    public String note;
    /**
     * items is the twelfth field, matching the only non-null slot of $childSerializers; that lazy
     * uses PUBLICATION mode, so concurrent first reads may each build a value but all then see the
     * same published one. Neither constructor sets items, so it starts null.
     */
    public List items;

    /**
     * Strings start empty, status takes ValidityStatus.Valid's value and priority starts at 1;
     * other numbers stay 0.
     */
    public SyncBatch() {
        title = "";
        author = "";
        status = ValidityStatus.Valid.getValue();
        note = "";
        priority = 1;
    }

    /**
     * marker is ignored and no default is applied, so title, author, note and items are null and
     * status and priority are 0.
     */
    public SyncBatch(int marker) {}
}
