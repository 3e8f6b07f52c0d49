/*
 * Lists the four corners, four edges and center that HandleConstraints measures touch offsets
 * from.
 */
package app.crop;

public enum CropHandle {
    TOP_LEFT, 
    TOP_RIGHT, 
    BOTTOM_LEFT, 
    BOTTOM_RIGHT,
    LEFT, 
    TOP, 
    RIGHT, 
    BOTTOM, 
    CENTER;
}
