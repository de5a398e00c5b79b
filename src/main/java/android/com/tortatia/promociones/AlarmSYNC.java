/*
 * Arms one repeating broadcast; each firing raises three sync flags through AuxFunctions and
 * starts the chain at Sync.SeguimientoTask.
 */
package android.com.tortatia.promociones;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The periodic sync: every AuxFunctions.getMinSync() minutes it runs the whole chain of Sync's
 * tasks, as Echo's "sync" does.
 */
public class AlarmSYNC extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// All three flags go up before the chain is started.
		AuxFunctions.setSyncRespuestas(context, "syncRespuestas", true);
		AuxFunctions.setSyncFotos(context, "syncFotos", true);
		AuxFunctions.setSyncLocPdv(context, "syncLocPdv", true);

		syncronizeData(context);
	}

	// Cada tarea arranca la siguiente al terminar
	public static void syncronizeData(Context context) {
		new Sync.SeguimientoTask(context).execute();
	}

	public void SetAlarmSYNC(Context context) {
		long intervalo = AuxFunctions.getMinSync() * 60000L;
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The first firing comes one interval from now, not at once: a getMinSync() of 60 gives
		// 3600000 ms.
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalo, intervalo, pendingIntent(context));
	}

	public void CancelAlarmSYNC(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent(context));
	}

	private PendingIntent pendingIntent(Context context) {
		// A fixed code 0 and the same intent, so the PendingIntent that CancelAlarmSYNC builds
		// matches the one SetAlarmSYNC armed, and only one such alarm exists.
		return PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmSYNC.class), 0);
	}
}
