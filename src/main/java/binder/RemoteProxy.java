/*
 * Helps binder client proxies. It builds a request parcel headed by the interface token, sends it
 * synchronously, and rethrows any exception the remote side wrote into the reply.
 */
package binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteProxy implements IInterface {
	private final String descriptor;
	private final IBinder remote;

	protected RemoteProxy(IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public final IBinder asBinder() {
		return this.remote;
	}

	protected final Parcel newRequestParcel() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(this.descriptor);
		return data;
	}

	/**
	 * The data parcel is always recycled; on success the caller owns the returned reply and must
	 * recycle it.
	 */
	protected final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flag 0 makes this a blocking two-way call, so the reply is filled in when transact
			// returns.
			this.remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	/**
	 * A two-way call whose reply carries nothing but a possible exception: both parcels are
	 * recycled here.
	 */
	protected final void transactWithoutResult(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			this.remote.transact(code, data, reply, 0);
			reply.readException();
		} finally {
			data.recycle();
			reply.recycle();
		}
	}
}
