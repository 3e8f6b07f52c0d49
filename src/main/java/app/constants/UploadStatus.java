package app.constants;

/**
 * Whether a local record has been uploaded to the backend; stored in the uploadStatus columns
 * (0 not yet uploaded, 1 uploaded).
 */
public enum UploadStatus {

    UNDONE(0),

    SUCCESS(1);

    private final int value;

    UploadStatus(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
