/*
 * Parcelable result receiver: writing it sends a binder stub bound to this object, so results
 * delivered through that binder arrive at onReceiveResult.
 */
package resultreceiver;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.ResultReceiverProxyCreator;

public class ResultReceiverProxy implements Parcelable {
  public static final Parcelable.Creator<ResultReceiverProxy> CREATOR =
      new ResultReceiverProxyCreator(7);

  public ResultReceiverInterface binder;

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The lock keeps concurrent writes from creating two stubs, and later writes reuse the first
    // one.
    synchronized (this) {
      if (binder == null) {
        binder = new ResultReceiverStub(this);
      }
      out.writeStrongBinder(binder.asBinder());
    }
  }

  /**
   * Does nothing unless overridden.
   */
  public void onReceiveResult(int resultCode, Bundle resultData) {}
}
