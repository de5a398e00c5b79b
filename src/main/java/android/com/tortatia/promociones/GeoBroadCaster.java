/*
 * Starts GeoService whenever any broadcast reaches this receiver; the intent's action and extras
 * are never read.
 */
package android.com.tortatia.promociones;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GeoBroadCaster extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Intent startServiceIntent = new Intent(context, GeoService.class);
		context.startService(startServiceIntent);
	}
}
