/*
 * Static helpers shared by the plugin and the sync code. They check network state, test a Horarios
 * schedule against the current date and time, and read and write flags, counters and coordinates
 * in one private "Mypreferences" store. They also read settings from a JSON file at
 * tortatia/datos.txt on external storage. Each settings getter re-reads and re-parses the whole
 * file on every call, and falls back to its starting value when the file is missing or its key is
 * absent. The class holds no state of its own: anything persistent lives in preferences or on
 * external storage.
 */
package android.com.tortatia.promociones;

import android.annotation.SuppressLint;
import android.com.tortatia.promociones.objects.Horarios;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

public class AuxFunctions {
	
	/**
	 * Only the last path element is created (mkdir, not mkdirs), so its parent must already exist.
	 * The folder string is appended directly to the storage root and so needs a leading slash,
	 * e.g. "/tortatia/fotos".
	 */
	public static void createFolder(String folder) {
		File folder_dir = new File(Environment.getExternalStorageDirectory() + folder);
		if (!folder_dir.exists())
			folder_dir.mkdir();
	}
	
	/**
	 * True only for a connected Wi-Fi network or for a mobile network that getNetworkClass labels
	 * 3G or 4G. No active network, 2G, unknown mobile types and any other network type all give
	 * false.
	 */
	public static boolean getConnection(Context context) {

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		boolean isConnected = false; // Assume "no connection"
		
		// Sin red activa
		if (activeNetwork == null)
			return isConnected;
		
		if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
		{
			isConnected = activeNetwork.isConnected();
		}
		else if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
		{
			// Mobile links are judged by radio generation, not by isConnected: an LTE network maps
			// to "4G" and counts as connected.
			String networkClass = getNetworkClass(context);
			System.out.println("ALARMA Sincronización conexión: " + networkClass);
			
			if ((networkClass == "3G") || (networkClass == "4G"))
				isConnected = true;
		}
				
		return isConnected;
	}
	
	
	/**
	 * Maps the TelephonyManager network type to a generation label. Any type not listed, including
	 * NETWORK_TYPE_UNKNOWN, returns "Unknown", which getConnection treats as no connection.
	 */
	public static String getNetworkClass(Context context)
	{
	    TelephonyManager mTelephonyManager = (TelephonyManager)
				context.getSystemService(Context.TELEPHONY_SERVICE);
	    int networkType = mTelephonyManager.getNetworkType();
	    switch (networkType) {
	        case TelephonyManager.NETWORK_TYPE_GPRS:
	        case TelephonyManager.NETWORK_TYPE_EDGE:
	        case TelephonyManager.NETWORK_TYPE_CDMA:
	        case TelephonyManager.NETWORK_TYPE_1xRTT:
	        case TelephonyManager.NETWORK_TYPE_IDEN:
	                return "2G";
	        case TelephonyManager.NETWORK_TYPE_UMTS:
	        case TelephonyManager.NETWORK_TYPE_EVDO_0:
	        case TelephonyManager.NETWORK_TYPE_EVDO_A:
	        case TelephonyManager.NETWORK_TYPE_HSDPA:
	        case TelephonyManager.NETWORK_TYPE_HSUPA:
	        case TelephonyManager.NETWORK_TYPE_HSPA:
	        case TelephonyManager.NETWORK_TYPE_EVDO_B:
	        case TelephonyManager.NETWORK_TYPE_EHRPD:
	        case TelephonyManager.NETWORK_TYPE_HSPAP:
	                return "3G";
	        case TelephonyManager.NETWORK_TYPE_LTE:
	                return "4G";
	        default:
	                return "Unknown";
	    }
	}	
	
	
	/**
	 * Returns 1 when today equals h's day and the current time falls inside either of its two time
	 * slots, else 0. Dates and times are compared as plain integers: the day as yyyyMMdd and the
	 * times as HHmm.
	 */
	@SuppressLint("SimpleDateFormat")
	public static int sameDate(Horarios h) {
		int sameDate = 0;

		// The day must be numeric. It is parsed outside the try blocks, so a bad value throws
		// NumberFormatException out of the method.
		int dia = Integer.parseInt(h.getDia());		
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); 
		String auxFecha = dateFormat.format(Calendar.getInstance().getTime());
		int fecha = Integer.parseInt(auxFecha);	
		
		dateFormat = new SimpleDateFormat("HHmm");
		String auxHora = dateFormat.format(Calendar.getInstance().getTime());
		int hora = Integer.parseInt(auxHora);
		
		// A slot is tested only when both of its bounds are non-blank. A bound that fails to parse
		// is swallowed by the catch, and that slot is skipped.
		if ((h.getT1HIni() != "") && (h.getT1HFin() != "") && !" ".equals(h.getT1HIni()) && !" ".equals(h.getT1HFin()))
		{
			//mirar tramo 1
			try
			{
				int hora_ini = Integer.parseInt(h.getT1HIni());
				int hora_fin = Integer.parseInt(h.getT1HFin());
				
				if ( dia == fecha)
					if ((hora_ini <= hora) && (hora_fin + (hora_fin % 100 >= 50 ? 50 : 10) >= hora)) {
						sameDate = 1;
						return sameDate;
					}
			}
			catch (Exception e)
			{
			}
		}
		
		// The same test for the second slot, reached only when the first slot did not match.
		if ((h.getT2HIni() != "") && (h.getT2HFin() != "") && !" ".equals(h.getT2HIni()) && !" ".equals(h.getT2HFin()))
		{
			//mirar tramo 2
			try
			{
				int hora_ini = Integer.parseInt(h.getT2HIni());
				int hora_fin = Integer.parseInt(h.getT2HFin());
				
				if ( dia == fecha)
					if ((hora_ini <= hora) && (hora_fin + (hora_fin % 100 >= 50 ? 50 : 10) >= hora)) {
						sameDate = 1;
						return sameDate;
					}
			}
			catch (Exception e)
			{
			}
		}		

		return sameDate;
	}
	
	/**
	 * Today's date in the same yyyyMMdd form that sameDate compares against.
	 */
	static String getFechaString() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd"); 
		String fecha = dateFormat.format(Calendar.getInstance().getTime());
		
		return fecha;
	}
	
	/**
	 * The current time as HHmm, e.g. a quarter past two in the afternoon gives "1415".
	 */
	static String getHoraString() {

		SimpleDateFormat dateFormat = new SimpleDateFormat("HHmm");
		String hora = dateFormat.format(Calendar.getInstance().getTime());
		
		return hora;
	}	
	
	// Recuperar preferencia booleana distribución
	public static boolean isBroadcast(Context context, String isBroadcast) {

		// Every preference helper here uses this same private file. Keys are supplied by the
		// caller, and a key never written reads as false.
		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
		return prefs.getBoolean(isBroadcast, false);
	}
	
	// Guardar preferencia booleana distribución
	public static void setBroadcast(Context context, String isBroadcast, boolean value) {

		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(isBroadcast, value);
		// commit writes synchronously before returning; its success result is ignored.
		editor.commit();
	}
	
	// Recuperar contador de alarma.
	public static int getAlarmCounter(Context context, String alarmType) {

		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
		// A counter that was never set reads as 0.
		return prefs.getInt(alarmType, 0);
	}
	
	// Guardar contador de alarma.
	public static void setAlarmCounter(Context context, String alarmType, int value) {
		
		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(alarmType, value);
		editor.commit();
	}	
	
	public static String getPath() {
		
		String path = "";
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			// The \Z delimiter makes next() return the whole file as one token, so the entire JSON
			// text is parsed at once.
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			path = json2.getString("url");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return path;
	}
	
	public static String getProtocol() {
		
		String path = "";
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			String[] uri = json2.getString("url").split(":");
			
			path = uri[0];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return path;
	}	
	
	public static String getUriPath() {
		
		String path = "";
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			String[] uri = json2.getString("url").split("/");
			
			path = uri[2];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return path;
	}
	
	public static String getJsonPath() {
		
		String path = "";
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			String[] uri = json2.getString("url").split("/");
			
			path = "/" + uri[3];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return path;
	}
	
	public static int getMinSync() {
		
		int min = 30;
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			// Reads "min_sync" as an int. The 30 is kept when the file or key is missing or the
			// value isn't numeric, since getInt then throws JSONException.
			min = json2.getInt("min_sync");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return min;
	}
	
	public static int getMin_D() {
		
		int min_D = 30;
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			// Same read-with-fallback-to-30 pattern for the "min_D" key.
			min_D = json2.getInt("min_D");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return min_D;
	}	
	
	public static int getMinA() {
		
		int minA = 30;
		try {
			File myFile = new File(Environment.getExternalStorageDirectory() + "/tortatia/datos.txt");
			String text = new Scanner(myFile).useDelimiter("\\Z").next();
			JSONObject json2 = new JSONObject(text);
			// Same read-with-fallback-to-30 pattern for the "min_A" key.
			minA = json2.getInt("min_A");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return minA;
	}	
	
	// Guardar coordenadas usuario
	public static void setUserCoords(Context context, String value) {
		
		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("coords", value);
		editor.commit();
	}	

	// Recuperar coordenadas usuario	
	public static String getUserCoords(Context context) {

		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
		// Coordinates that were never set read as "0;0". The value is stored and returned as one
		// string, without parsing.
		return prefs.getString("coords", "0;0");
	}

    /**
     * Reads the whole file into memory and encodes it with Base64.DEFAULT, which breaks lines
     * every 76 characters and ends with a newline.
     */
    static String encodeFileToBase64Binary(String fileName) throws IOException {

        File file = new File(fileName);
        String encodedfile = Base64.encodeToString(loadFile(file), Base64.DEFAULT);

        return encodedfile;
    }

    /**
     * Sizes the buffer from the file's current length and loops, because read may return fewer
     * bytes than requested.
     */
    private static byte[] loadFile(File file) throws IOException {
        InputStream is = new FileInputStream(file);

        long length = file.length();

        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead = 0;

        while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // read returns -1 at end of stream, ending the loop early if the file shrank. A short
        // buffer then throws instead of returning partial data.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        is.close();
        return bytes;
    }
    
    /**
     * The name is relative to tortatia/fotos on external storage. A missing file is ignored, and
     * whether the delete succeeded is not reported.
     */
    public static void deleteFile(String name){

   	    File fdelete = new File(Environment.getExternalStorageDirectory().toString(), "tortatia/fotos/" + name);
   	    if (fdelete.exists())
   	   		fdelete.delete();
    }
    
    /**
     * Calendar carries minutes over into hours and days, and a negative count moves back: 23:50
     * plus 20 gives 00:10 on the next day.
     */
    public static Date addMinutes(Date date, int minutes) {
    	Calendar cal = Calendar.getInstance();
    	cal.setTime(date);
    	cal.add(Calendar.MINUTE, minutes);
    	
    	return cal.getTime();
    }
    
    public static String getCurrentTimeStamp() {

    	// Uses the device's default time zone and locale.
    	SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	Date now = new Date();
    	String strDate = sdfDate.format(now);
    	
    	return strDate;
    }

    // Recuperar preferencia booleana de sincronización respuestas.
 	public static Boolean getSyncRespuestas(Context context, String syncRespuestas) {

 		// Sync flags read as false until set. The getter returns a boxed Boolean, but the value
 		// comes from getBoolean with a false default.
 		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
 		return prefs.getBoolean(syncRespuestas, false);
 	}
 	
 	// Guardar preferencia booleana de sincronización respuestas.
 	public static void setSyncRespuestas(Context context, String syncRespuestas, Boolean value) {
 		
 		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
 		// Echo sets this flag false just before starting a RespuestasTask, and true in its "sync"
 		// action.
 		editor.putBoolean(syncRespuestas, value);
 		editor.commit();
 	}
 	
 	// Recuperar preferencia booleana de sincronización fotos.
 	public static Boolean getSyncFotos(Context context, String syncFotos) {

 		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
 		return prefs.getBoolean(syncFotos, false);
 	}
 	
 	// Guardar preferencia booleana de sincronización fotos.
 	public static void setSyncFotos(Context context, String syncFotos, Boolean value) {
 		
 		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
 		// Echo sets this flag false before starting a FotosTask, and true in its "sync" action.
 		editor.putBoolean(syncFotos, value);
 		editor.commit();
 	}
 	
 	// Recuperar preferencia booleana de sincronización de localización de los pdv.
 	public static Boolean getSyncLocPdv(Context context, String syncLocPdv) {

 		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
 		return prefs.getBoolean(syncLocPdv, false);
 	}
 	
 	// Guardar preferencia booleana de sincronización de localización de los pdv.
 	public static void setSyncLocPdv(Context context, String syncLocPdv, Boolean value) {
 		
 		SharedPreferences prefs = context.getSharedPreferences("Mypreferences", Context.MODE_PRIVATE);
 		SharedPreferences.Editor editor = prefs.edit();
 		// Echo sets this flag false before starting a SendCoordsTask, and true in its "sync"
 		// action.
 		editor.putBoolean(syncLocPdv, value);
 		editor.commit();
 	}    
}
