package app.constants;

public final class ContentTypeCompanion {

    /**
     * Returns UploadStatus's cached serializer, cast to lx.b_2.
     */
    public final lx.b_2 serializer() {
        return (lx.b_2) UploadStatus.$cachedSerializer$delegate.getValue();
    }
}
