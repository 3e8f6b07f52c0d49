/*
 * Builds fixed lists of ZXing barcode formats when the class loads: eight 1D formats, QR, and Data
 * Matrix. The lists are raw Vectors that DecodeThread merges into one POSSIBLE_FORMATS hint.
 */
package app.scan;

import java.util.Vector;

/**
 * Groups of barcode formats used as decode hints.
 */
public abstract class BarcodeFormats {
		
	public static final Vector oneDFormats;

	static {
		
		// 1D product formats.
		Vector productFormats = new Vector(5);
		productFormats.add(com.google.zxing.BarcodeFormat.UPC_A);
		productFormats.add(com.google.zxing.BarcodeFormat.UPC_E);
		productFormats.add(com.google.zxing.BarcodeFormat.EAN_13);
		productFormats.add(com.google.zxing.BarcodeFormat.EAN_8);
		
		// The capacity covers the product formats plus the four industrial formats added below.
		oneDFormats = new Vector(productFormats.size() + 4);
		
		BarcodeFormats.oneDFormats.addAll(productFormats);

		// 1D industrial formats.
		BarcodeFormats.oneDFormats.add(com.google.zxing.BarcodeFormat.CODE_39);
		BarcodeFormats.oneDFormats.add(com.google.zxing.BarcodeFormat.CODE_93);
		BarcodeFormats.oneDFormats.add(com.google.zxing.BarcodeFormat.CODE_128);
		BarcodeFormats.oneDFormats.add(com.google.zxing.BarcodeFormat.ITF);
	}

    /**
     * Static blocks run in textual order, so each list exists before its block fills it.
     */
    public static final Vector qrFormats = new Vector(1);
	
	static {

		// QR formats.
		BarcodeFormats.qrFormats.add(com.google.zxing.BarcodeFormat.QR_CODE);
	}	

    public static final Vector dataMatrixFormats = new Vector(1);
	
	static {

		BarcodeFormats.dataMatrixFormats.add(com.google.zxing.BarcodeFormat.DATA_MATRIX);
	}    
}
