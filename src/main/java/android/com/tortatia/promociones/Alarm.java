/*
 * Alarm's receiver plus the static helpers that AlarmBefore reuses. nuevaAlarma numbers each
 * PendingIntent from a per-class counter kept through AuxFunctions, and cancelarAlarmas counts
 * that counter back down, so an alarm can be cancelled only if nuevaAlarma made it. When an alarm
 * fires, getHorario finds the schedule named by the intent's extras and enviarSeguimiento sends
 * the current position through Sync.SeguimientoGPS.
 */
package android.com.tortatia.promociones;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.com.tortatia.promociones.objects.Horarios;
import android.com.tortatia.promociones.objects.Seguimiento;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The GPS alarm of a shift: from its start, every AuxFunctions.getMin_D() minutes, it sends the
 * position (tipo "D") while the shift is on.
 */
public class Alarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Null when no stored schedule matches the extras, and then nothing is sent.
		Horarios h = getHorario(context, intent);
		// Sends only when sameDate returns 1, so a fired alarm for a past day sends nothing.
		if (h != null && AuxFunctions.sameDate(h) == 1)
			enviarSeguimiento(context, h, "D");
	}

	public void SetAlarmGPS(Context context, String dia, String hIni, String hFin) {
		try {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Fires first at the shift's start, then every getMin_D() minutes; a value of 15 gives
			// 900000 ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, getFecha(dia, hIni).getTime(), AuxFunctions.getMin_D() * 60000L,
					nuevaAlarma(context, Alarm.class, dia, hIni));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	public void cancelAllAlarmGPS(Context context) {
		cancelarAlarmas(context, Alarm.class);
	}

	static Date getFecha(String dia, String hora) throws ParseException {
		return new SimpleDateFormat("yyyyMMddHHmm").parse(dia + hora);
	}

	// Cada alarma de la clase lleva un código nuevo de su contador, para poder cancelarlas todas
	static PendingIntent nuevaAlarma(Context context, Class<?> clase, String dia, String hIni) {
		// With 3 stored, this alarm gets code 4 and 4 is saved; distinct codes keep
		// FLAG_UPDATE_CURRENT from overwriting an earlier alarm's extras.
		int codigo = AuxFunctions.getAlarmCounter(context, clase.getName()) + 1;
		AuxFunctions.setAlarmCounter(context, clase.getName(), codigo);
		Intent intent = new Intent(context, clase).putExtra("dia", dia).putExtra("hIni", hIni);
		return PendingIntent.getBroadcast(context, codigo, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	static void cancelarAlarmas(Context context, Class<?> clase) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// cancel ignores extras, so a bare intent of the class, tried with each code from the
		// counter down to 1, reaches every alarm that was made.
		for (int codigo = AuxFunctions.getAlarmCounter(context, clase.getName()); codigo > 0; codigo--)
			am.cancel(PendingIntent.getBroadcast(context, codigo, new Intent(context, clase), 0));
		AuxFunctions.setAlarmCounter(context, clase.getName(), 0);
	}

	// El horario guardado del turno de la alarma
	static Horarios getHorario(Context context, Intent intent) {
		String dia = intent.getStringExtra("dia");
		String hIni = intent.getStringExtra("hIni");
		for (Horarios h : DatabaseManager.getInstance(context).getListadoHorarios()) {
			// Returns the first schedule of that day whose first or second shift starts at hIni.
			if (h.getDia().equals(dia) && (hIni.equals(h.getT1HIni()) || hIni.equals(h.getT2HIni())))
				return h;
		}
		return null;
	}

	// Envía la posición actual como seguimiento del horario
	static void enviarSeguimiento(Context context, Horarios h, String tipo) {
		GPSTracker gps = new GPSTracker(context);
		// Without a known position nothing is sent or kept.
		if (!gps.canGetLocation())
			return;

		Seguimiento seguimiento = new Seguimiento(h.getCodCampanya(), DatabaseManager.getInstance(context).getUsuarioId(),
				"" + gps.getLatitude(), "" + gps.getLongitude(), gps.getAccuracy(),
				AuxFunctions.getFechaString(), AuxFunctions.getHoraString(), 0, tipo, gps.getProvider());
		new Sync.SeguimientoGPS(context, seguimiento).execute();
	}
}
