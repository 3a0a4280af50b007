/*
 * An empty ServiceConnection: both callbacks do nothing, so a binding made with it neither uses
 * the service nor reacts to disconnection.
 */
package com.dordanix.frogcam.location;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LocationServiceConnection implements ServiceConnection {

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}
}
