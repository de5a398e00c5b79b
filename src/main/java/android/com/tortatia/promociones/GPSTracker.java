package android.com.tortatia.promociones;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, from the GPS provider or else from the network one.
 */
public class GPSTracker {

	private String provider = "NO";
	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			provider = LocationManager.GPS_PROVIDER;
		else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			provider = LocationManager.NETWORK_PROVIDER;

		if (!"NO".equals(provider))
			location = locationManager.getLastKnownLocation(provider);
	}

	public boolean canGetLocation() {
		return location != null;
	}

	// Proveedor usado, "NO" si no hay ninguno activo
	public String getProvider() {
		return provider;
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public double getAccuracy() {
		return location.getAccuracy();
	}
}
