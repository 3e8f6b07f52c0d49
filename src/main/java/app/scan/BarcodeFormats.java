package app.scan;

import java.util.Vector;

/**
 * Groups of barcode formats used as decode hints.
 */
public abstract class BarcodeFormats {
		
	/**
	 * The vectors are shared and mutable. DecodeThread copies them with addAll instead of changing
	 * them.
	 */
	public static final Vector oneDFormats;

	static {
		
		// 1D product formats.
		Vector productFormats = new Vector(5);
		productFormats.add(li.a_2.UPC_A);
		productFormats.add(li.a_2.UPC_E);
		productFormats.add(li.a_2.EAN_13);
		productFormats.add(li.a_2.EAN_8);
		
		// Sized exactly: the four product formats plus the four industrial ones added below.
		oneDFormats = new Vector(productFormats.size() + 4);
		
		BarcodeFormats.oneDFormats.addAll(productFormats);

		// 1D industrial formats.
		BarcodeFormats.oneDFormats.add(li.a_2.CODE_39);
		BarcodeFormats.oneDFormats.add(li.a_2.CODE_93);
		BarcodeFormats.oneDFormats.add(li.a_2.CODE_128);
		BarcodeFormats.oneDFormats.add(li.a_2.ITF);
	}

    public static final Vector qrFormats = new Vector(1);
	
	static {

		// QR formats.
		BarcodeFormats.qrFormats.add(li.a_2.QR_CODE);
	}	

    public static final Vector dataMatrixFormats = new Vector(1);
	
	static {

		BarcodeFormats.dataMatrixFormats.add(li.a_2.DATA_MATRIX);
	}    
}
