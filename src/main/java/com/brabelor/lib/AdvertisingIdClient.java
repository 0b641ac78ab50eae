/*
 * Reads the advertising ID and the limit-tracking flag by binding directly to the Google Play
 * services identifier service and issuing raw Binder transactions. getAdvertisingIdInfo binds,
 * then waits on AdvertisingConnection for the binder. It makes two transactions through getId and
 * isLimitAdTrackingEnabled, and unbinds in a finally block. Both transactions write the same
 * interface token first, and each recycles its two Parcels however the call ends.
 */
package com.brabelor.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/*
 * 구글 플레이 서비스의 광고 ID 서비스에 직접 연결해서 광고 ID를 얻는다.
 */
public final class AdvertisingIdClient {

	private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String SERVICE_PACKAGE = "com.google.android.gms";
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		public AdInfo(String id, boolean limitAdTracking) {
			advertisingId = id;
			limitAdTrackingEnabled = limitAdTracking;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		// getBinder blocks for up to three seconds waiting for onServiceConnected, which the
		// platform delivers on the main thread, so waiting there could only time out.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException("Cannot be called from the main thread");

		AdvertisingConnection connection = new AdvertisingConnection();
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(SERVICE_PACKAGE);
		// A false return means nothing was bound, so this throws before the try and never reaches
		// unbindService.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE))
			throw new IOException("Google Play connection failed");

		try {
			IBinder binder = connection.getBinder();
			return new AdInfo(getId(binder), isLimitAdTrackingEnabled(binder));
		} finally {
			// Runs after success, timeout, interruption or a remote failure, so a successful
			// binding is released on every path.
			context.unbindService(connection);
		}
	}

	private static String getId(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(1, data, reply, 0);
			// Rethrows any exception the service wrote into the reply before the payload is read.
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeInt(1);
			binder.transact(2, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	private static final class AdvertisingConnection implements ServiceConnection {
		/**
		 * With capacity one, offer drops any later binder instead of blocking the callback.
		 */
		private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<IBinder>(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			if (service != null)
				queue.offer(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		IBinder getBinder() throws InterruptedException, IOException {
			// Null after three seconds without a connection, which is turned into an IOException.
			IBinder binder = queue.poll(3, TimeUnit.SECONDS);
			if (binder == null)
				throw new IOException("Google Play service not connected");
			return binder;
		}
	}
}
