package app.shelf.entity;

import app.constants.UploadStatus;
import app.constants.ValidityStatus;
import java.util.List;
import app.support2.ProviderFactory;

@kotlinx.serialization.Serializable
public final class BookProgress extends ResourceDownloadInfo {
    public static final ShelfArchiveItemFactory Companion = new ShelfArchiveItemFactory();
    /**
     * Only slots five and six (counting from zero) hold lazily built serializers from
     * ProviderFactory; null slots use the default.
     */
    public static final kotlin.Lazy[] childSerializers = {null, null, null, null, null, kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(14)), kotlin.LazyKt.lazy(kotlin.LazyThreadSafetyMode.PUBLICATION, new ProviderFactory(15)), null, null, null};
    public long endTime;
    public List chapters;
    public long startTime;
    public List bookmarks;
    public String title;

    /**
     * New entries start valid and not uploaded, with an empty id, path and title.
     */
    public BookProgress() {
        resourceId = "";
        localPath = "";
        status = ValidityStatus.Valid.getValue();
        downloadStatus = UploadStatus.UNDONE.getValue();
        this.title = "";
    }

    /**
     * seenFields is passed unchanged to the base class; title and the lists stay null here.
     */
    public BookProgress(int seenFields, String resourceId, String localPath, int status, long timestamp, int downloadStatus) {
        super(seenFields, resourceId, localPath, status, timestamp, downloadStatus);
    }

}
