/*
 * Starts SYNCService whenever a broadcast reaches this receiver, such as the explicit one sent by
 * Echo's startSyncService.
 */
package android.com.tortatia.promociones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncBroadCaster extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent startServiceIntent = new Intent(context, SYNCService.class);
		context.startService(startServiceIntent);
	}
}
