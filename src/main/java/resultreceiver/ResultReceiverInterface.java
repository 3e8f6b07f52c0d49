/*
 * Binder interface whose descriptor is built by turning each '$' into '.'.
 */
package resultreceiver;

import android.os.IInterface;

public interface ResultReceiverInterface extends IInterface {
  String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');
}
