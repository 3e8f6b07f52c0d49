/*
 * Gives ZXing the leading luminance bytes of a camera preview buffer as a crop anchored at the
 * top-left corner. The crop size is checked against the buffer size once, in the constructor, and
 * both accessors copy rows out of yuvData using dataWidth as the row stride.
 */
package app.camera;

import com.google.zxing.LuminanceSource;
import app.parcel.TextBuilder;

public final class YuvLuminanceSource extends LuminanceSource {
    public final byte[] yuvData;
    public final int dataWidth;
    public final int dataHeight;

    /**
     * Throws when the crop is larger than the buffer in either dimension; the length of yuvData
     * itself is not checked against dataWidth*dataHeight.
     */
    public YuvLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int width, int height) {
        super(width, height);
        if (width > dataWidth || height > dataHeight) {
            throw new IllegalArgumentException("Crop rectangle does not fit within image data.");
        } else {
            this.yuvData = yuvData;
            this.dataWidth = dataWidth;
            this.dataHeight = dataHeight;
        }
    }

    @Override
    public final byte[] getMatrix() {
        byte[] data = this.yuvData;
        int cropWidth = getWidth();
        int cropHeight = getHeight();
        // A full-frame crop returns yuvData itself rather than a copy, so writes to the result
        // alter the buffer.
        if (cropWidth == this.dataWidth && cropHeight == this.dataHeight) {
         return data;
        } else {
           int width = cropWidth;
           int height = cropHeight;
           int dataWidth = this.dataWidth;
           byte[] pixels = new byte[width * height];
           int srcOffset = 0;
            // When only the height is cropped, the rows are contiguous and one copy is enough.
            // Otherwise each row of width bytes is taken at srcOffset, which advances by
            // dataWidth; e.g. a width of 3 with a stride of 5 copies bytes 0-2, 5-7 and 10-12.
            if (width == dataWidth) {
                System.arraycopy(data, 0, pixels, 0, width * height);
                return pixels;
            } else {
                for(int y = 0; y < height; ++y) {
                    System.arraycopy(data, srcOffset, pixels, y * width, width);
                    srcOffset += dataWidth;
                }

                return pixels;
            }
        }
    }

    @Override
    public final byte[] getRow(int y, byte[] row) {
        if (0 <= y && y < getHeight()) {
            int width = getWidth();
            byte[] rowBytes = row;
            if (row == null || row.length < width) {
                rowBytes = new byte[width];
            }

            int offset = y * this.dataWidth;
            System.arraycopy(this.yuvData, offset, rowBytes, 0, width);
            return rowBytes;
        } else {
            throw new IllegalArgumentException(TextBuilder.concat(y, "Requested row is outside the image: "));
        }
    }

}
