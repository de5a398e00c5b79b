/*
 * Re-arms AlarmSYNC: cancelling first clears any earlier sync alarm, so its interval starts again
 * from now.
 */
package android.com.tortatia.promociones;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by SyncBroadCaster: arms the periodic sync and stops.
 */
public class SYNCService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AlarmSYNC as = new AlarmSYNC();
		as.CancelAlarmSYNC(this);
		as.SetAlarmSYNC(this);

		stopSelf();
		// The service is not restarted after being killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
