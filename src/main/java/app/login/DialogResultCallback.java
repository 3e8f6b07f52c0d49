/*
 * Single-method callback that receives one boolean outcome.
 */
package app.login;

public interface DialogResultCallback {
    void onResult(boolean ok);
}
