/*
 * Client-side FlagService proxy over a remote binder that returns a boolean read from the reply
 * parcel.
 */
package app.gms;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import parcels.ParcelCompat;

public final class BooleanResultProxy extends com.google.android.gms.internal.measurement.x_2 implements FlagService {
    public BooleanResultProxy(IBinder binder, String str, int i) {
        super(binder, str, i);
    }

    public final boolean queryFlag() throws RemoteException {
        Parcel request = d1();
        Parcel reply = i(request, 7);
        int init = ParcelCompat.INIT;
        // Any nonzero int counts as true, for example 1 or -1.
        boolean z = reply.readInt() != 0;
        // Returns the reply parcel to the pool after reading, since it is not used afterwards.
        reply.recycle();
        return z;
    }
}
