/*
 * Serializable shelf archive entry extending CloudArchiveEntity. Its Companion is the
 * ShelfArchiveItemFactory singleton, and childSerializers supplies per-field serializers by slot.
 */
package app.shelf.entity;

import app.constants.UploadStatus;
import app.constants.ValidityStatus;
import java.util.List;
import kotlinx.serialization.builtins.BuiltinSerializersKt;

@kotlinx.serialization.Serializable
public final class BookProgress extends com.pelnetec.talnenia.entity.shelf.CloudArchiveEntity {
    public static final ShelfArchiveItemFactory Companion = ShelfArchiveItemFactory.INSTANCE;
    /**
     * Only slots five and six (counting from zero) hold lazily built list serializers (cover
     * strings, matched books); null slots use the default.
     */
    public static final kotlin.Lazy[] childSerializers = {null, null, null, null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, () -> BuiltinSerializersKt.ListSerializer(BuiltinSerializersKt.serializer(kotlin.jvm.internal.StringCompanionObject.INSTANCE))), kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, () -> BuiltinSerializersKt.ListSerializer(com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity.Companion.serializer())), null, null, null};
    public long endTime;
    public List chapters;
    public long startTime;
    public List bookmarks;
    public String title;

    /**
     * Starts a new local entry with empty client and remote ids, Valid data status, UNDONE upload
     * status and an empty title. Chapters and bookmarks stay null until assigned.
     */
    public BookProgress() {
        setClientArchiveId("");
        setRemoteArchiveId("");
        setDataStatus(ValidityStatus.Valid.getValue());
        setUploadStatus(UploadStatus.UNDONE.getValue());
        this.title = "";
    }

    /**
     * Passes all six values unchanged to the superclass. This class's own fields keep their JVM
     * defaults, so title is null here, not "".
     */
    public BookProgress(int seenFields, String clientArchiveId, String remoteArchiveId, int dataStatus, long syncKey, int uploadStatus) {
        super(seenFields, clientArchiveId, remoteArchiveId, dataStatus, syncKey, uploadStatus);
    }

}
