/*
 * Unchecked exception that always carries one fixed message saying the device lacks DRM v2
 * support.
 */
package app.crypto.hpke;

public final class UnsupportedDrmException extends RuntimeException {

    public UnsupportedDrmException() {
        super("设备不支持 DRM v2");
    }
}
