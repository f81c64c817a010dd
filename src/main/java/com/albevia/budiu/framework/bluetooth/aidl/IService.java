/*
 * A Binder interface with two calls: adding a device by address and password, and reading a
 * device's RSSI. Stub runs on the service side: onTransact reads the arguments in the order Proxy
 * writes them and calls the implementation. Proxy runs on the client side: it writes the interface
 * token and the arguments, waits for the reply, and then reads back any exception and the result.
 * asInterface returns the local object in the same process and a Proxy otherwise.
 */
package com.albevia.budiu.framework.bluetooth.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IService extends IInterface{

	public abstract class Stub extends Binder implements IService {
		private static final String DESCRIPTOR = "com.albevia.budiu.framework.bluetooth.aidl.IService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Stub and Proxy must use the same codes; both are offsets from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_addDevice = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getRssi = (IBinder.FIRST_CALL_TRANSACTION + 1);

		public static IService asInterface(IBinder obj) {
			// A null binder gives a null interface, so callers must check before use.
			if ((obj == null)) {
				return null;
			}
			// This is non-null only when the binder is a Stub living in this process, so calls
			// skip parceling.
			IInterface iin = (IInterface) obj
					.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IService))) {
				return ((IService) iin);
			}
			return new IService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// This answers a descriptor query from the framework.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_addDevice: {
				// Throws SecurityException if the caller's token is not this descriptor.
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				// The read order must match Proxy.addDevice, which writes the address and then the
				// password.
				_arg0 = data.readString();
				java.lang.String _arg1;
				_arg1 = data.readString();
				this.addDevice(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_getRssi: {
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				int _result = this.getRssi(_arg0);
				reply.writeNoException();
				reply.writeInt(_result);
				return true;
			}
			}
			// Unknown codes go to Binder.onTransact.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void addDevice(String address, String password)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(address);
					_data.writeString(password);
					// Flags of 0 make the call synchronous, so the reply is filled in before
					// transact returns.
					mRemote.transact(Stub.TRANSACTION_addDevice, _data, _reply,
							0);
					// Rethrows an exception the service side wrote in place of writeNoException.
					_reply.readException();
				} finally {
					// Both parcels go back to the pool on every path, including when an exception
					// is thrown.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getRssi(String address) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(address);
					mRemote.transact(Stub.TRANSACTION_getRssi, _data, _reply,
							0);
					_reply.readException();
					// The int is read only after readException, matching the order onTransact
					// writes in.
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

	}

	public void addDevice(String address, String password)
			throws RemoteException;

	public int getRssi(String address) throws RemoteException;
}
