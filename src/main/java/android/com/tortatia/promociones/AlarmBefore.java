/*
 * Uses Alarm's helpers for a one-shot alarm ahead of each shift, under its own counter, so each
 * class cancels only its own alarms.
 */
package android.com.tortatia.promociones;

import android.app.AlarmManager;
import android.com.tortatia.promociones.objects.Horarios;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;

/**
 * The GPS alarm before a shift: AuxFunctions.getMinA() minutes before its start, it sends the
 * position once (tipo "A").
 */
public class AlarmBefore extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Unlike Alarm, there is no sameDate check: the point is sent whenever a matching schedule
		// is stored.
		Horarios h = Alarm.getHorario(context, intent);
		if (h != null)
			Alarm.enviarSeguimiento(context, h, "A");
	}

	public void SetAlarmGPS(Context context, String dia, String hIni) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// The start minus getMinA() minutes, so 0900 with 30 fires at 0830.
			am.set(AlarmManager.RTC_WAKEUP, AuxFunctions.addMinutes(Alarm.getFecha(dia, hIni), -AuxFunctions.getMinA()).getTime(),
					Alarm.nuevaAlarma(context, AlarmBefore.class, dia, hIni));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void cancelAllAlarmGPS(Context context) {
		Alarm.cancelarAlarmas(context, AlarmBefore.class);
	}
}
