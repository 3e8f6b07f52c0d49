/*
 * Binder client for the service broker. getService writes the interface token, the callback binder
 * and the request into a parcel, then sends transaction 46 and waits for the reply.
 */
package app.gms;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;

public final class GmsServiceBrokerProxy implements IInterface {
    public final IBinder remote;

    public GmsServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final void getService(IBinder callback, GetServiceRequest request) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker");
            data.writeStrongBinder(callback);
            // Writes 1 ahead of the request as the non-null marker for a parcelable, which the
            // receiver reads before unparceling.
            data.writeInt(1);
            request.writeToParcel(data, 0);
            remote.transact(46, data, reply, 0);
            // Rethrows an exception that the remote side wrote into the reply.
            reply.readException();
        } finally {
            // The finally block recycles both parcels even when transact or readException throws.
            reply.recycle();
            data.recycle();
        }
    }
}
