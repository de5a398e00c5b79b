package android.com.tortatia.promociones;

import android.app.Service;
import android.com.tortatia.promociones.objects.Horarios;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by GeoBroadCaster after the first schedule download: sends a tracking point for the
 * stored schedule whose shift is on now, if any, and stops.
 */
public class GeoService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		for (Horarios h : DatabaseManager.getInstance(this).getListadoHorarios()) {
			if (AuxFunctions.sameDate(h) == 1) {
				Alarm.enviarSeguimiento(this, h, "D");
				break;
			}
		}

		stopSelf();
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
