/*
 * Binder end of a result receiver. It answers descriptor queries and turns the first call
 * transaction into a call to the receiver's onReceiveResult; other codes go to Binder.
 */
package resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverStub extends Binder implements ResultReceiverInterface {
  public static final int CALL_CODE;
  public final ResultReceiverProxy receiver;

  static {
    CALL_CODE = 0;
  }

  public ResultReceiverStub(ResultReceiverProxy receiver) {
    super();
    this.receiver = receiver;
    // Registering under the descriptor lets same-process lookups get this object back without a
    // transaction.
    attachInterface(this, ResultReceiverInterface.DESCRIPTOR);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  @Override
  public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    String descriptor = ResultReceiverInterface.DESCRIPTOR;
    // For call codes the caller must have written the same descriptor token; otherwise
    // enforceInterface throws SecurityException.
    if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
      data.enforceInterface(descriptor);
    }
    if (code == IBinder.INTERFACE_TRANSACTION) {
      reply.writeString(descriptor);
      return true;
    } else if (code == IBinder.FIRST_CALL_TRANSACTION) {
      int resultCode = data.readInt();
      // The bundle is read with a presence marker, so resultData may be null.
      Bundle resultData = data.readTypedObject(Bundle.CREATOR);
      receiver.onReceiveResult(resultCode, resultData);
      return true;
    }
    return super.onTransact(code, data, reply, flags);
  }
}
