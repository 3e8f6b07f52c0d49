/*
 * Runs a background Looper thread that owns the barcode decode handler. The constructor builds a
 * hint table that allows every format from BarcodeFormats. run then creates the DecodeHandler with
 * those hints and releases a latch, so other threads wait on handlerInitLatch before reading
 * handler.
 */
package app.scan;

import android.os.Looper;

import com.pelnetec.talnenia.tools.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread {

    public static final String BARCODE_BITMAP = "barcode_bitmap";
    
    public final CaptureActivity activity;
    
    /**
     * This stays null until run creates it; read it only after handlerInitLatch has been released.
     */
    public DecodeHandler handler;

    public final CountDownLatch handlerInitLatch;

    public final Hashtable<com.google.zxing.DecodeHintType, Object> hints;
    
    public DecodeThread(CaptureActivity activity) {
    	
        this.activity = activity;
        handlerInitLatch = new CountDownLatch(1);

        hints = new Hashtable<com.google.zxing.DecodeHintType, Object>(3);

        // Hints.
        Vector<com.google.zxing.BarcodeFormat> decodeFormats = new Vector<com.google.zxing.BarcodeFormat>();
        
        // Enable all decode formats.
        decodeFormats.addAll(BarcodeFormats.oneDFormats);
        decodeFormats.addAll(BarcodeFormats.qrFormats);
        decodeFormats.addAll(BarcodeFormats.dataMatrixFormats);          
        
        // 这里设置可扫描的类型
        hints.put(com.google.zxing.DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }
    	
	@Override
    public final void run() {
		
        Looper.prepare();
        handler = new DecodeHandler(activity, hints);
        // The latch is counted down before the loop starts, because Looper.loop blocks until the
        // looper quits.
        handlerInitLatch.countDown();
        Looper.loop();
    }    

}
