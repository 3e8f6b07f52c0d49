/*
 * Shrinks a held bitmap so it fits a width-by-height box, or enlarges it when allowed, keeping its
 * aspect ratio. The new bitmap replaces the old one, which is recycled.
 */
package app.richtext;

import android.graphics.Bitmap;

public final class BitmapScaler {

	public Bitmap bitmap;

	public BitmapScaler() {
	}

	public final void fitInto(float width, float height, boolean canExpand) {

		if ( bitmap == null || width <= 0 || height <= 0 )
			return;

		// Taking the smaller ratio keeps both sides inside the box. For example, 200x100 into a
		// 100x100 box gives min(0.5, 1) = 0.5, so 100x50.
		float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());

		if (!canExpand && scale >= 1 || canExpand && scale == 1)
			return;

		int scaledWidth = Math.max(1, (int)(bitmap.getWidth() * scale));
		int scaledHeight = Math.max(1, (int)(bitmap.getHeight() * scale));

		Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
		if (scaledBitmap == null || scaledBitmap == bitmap)
			return;

		bitmap.recycle();
		bitmap = scaledBitmap;
	}
}
