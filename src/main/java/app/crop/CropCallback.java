/*
 * Empty marker interface; CropTask casts any listener it holds to the crop activity.
 */
package app.crop;

public interface CropCallback {
}
