/*
 * Synchronizes the device database with a set of remote web services by chaining AsyncTasks, where
 * each task's onPostExecute starts the next so the work runs as one sequence. The upload part runs
 * SeguimientoTask, FotosTask, SendCoordsTask and RespuestasTask. Each of these posts pending rows
 * one at a time through postJson and deletes a row locally once the server acknowledges it. The
 * download part runs CampanyasTask, HorariosTask, MensajesTask, FormulariosTask, PdvTask and
 * DocumentosTask, which fetch lists through getJson and apply them to DatabaseManager inside
 * transactions. The chain ends by sending a Cordova PluginResult to the callback held in
 * Echo.myCallbackId, which is then nulled so later completions send nothing; flags read through
 * AuxFunctions can end it early after the photo, location or answer stage.
 */
package android.com.tortatia.promociones;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.com.tortatia.promociones.objects.Campanyas;
import android.com.tortatia.promociones.objects.Documentos;
import android.com.tortatia.promociones.objects.Formularios;
import android.com.tortatia.promociones.objects.Fotos;
import android.com.tortatia.promociones.objects.Horarios;
import android.com.tortatia.promociones.objects.LocPdv;
import android.com.tortatia.promociones.objects.Mensajes;
import android.com.tortatia.promociones.objects.Pdv;
import android.com.tortatia.promociones.objects.RespuestasF;
import android.com.tortatia.promociones.objects.Seguimiento;
import android.com.tortatia.promociones.objects.Usuarios;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tortatia.promociones.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.cordova.PluginResult;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for HTTP GET/POST plus the nested tasks; every request carries a login block
 * built from the stored user email and the device's Build fields.
 */
public class Sync {

    /**
     * Returns the response body on HTTP 200, "error" on HTTP 505, and "error: " plus the body's
     * "error" field on any other status. It returns null when AuxFunctions.getConnection reports
     * no connection, or when an I/O, URI or JSON exception is caught. Callers such as
     * CampanyasTask rely on the "error" prefix to tell a rejected request from data.
     */
    public static String getJson(Context ctx, String lugar, String datos){
		// Create a new HttpClient and GET request
        if(AuxFunctions.getConnection(ctx)){
		    
	    	try {
	    		StringBuilder builder = new StringBuilder();
		         HttpClient client = new DefaultHttpClient();
		         String protocolo = AuxFunctions.getProtocol();
		    	 String ip_servidor = AuxFunctions.getUriPath();
		    	 String rutaJson = AuxFunctions.getJsonPath();
	        	 // The multi-argument URI constructor quotes characters that are illegal in each
	        	 // component, and toASCIIString escapes non-ASCII ones. This lets the raw JSON
	        	 // login block go into the query as datos + "PLogin=" + json without manual
	        	 // encoding. Because datos is simply prepended, a non-empty datos must end with
	        	 // its own "&" separator.
	        	 URI uri = new URI(protocolo, ip_servidor, rutaJson + lugar, datos  + Sync.pLogin(ctx), null);
	        	 String url = uri.toASCIIString();
	        	 Log.i("SYNC", url);
		         HttpGet httpGet = new HttpGet(url);
		         HttpResponse response = client.execute(httpGet);
		         StatusLine statusLine = response.getStatusLine();
		         int statusCode = statusLine.getStatusCode();
		         if (statusCode == HttpStatus.SC_OK) {
		             HttpEntity entity = response.getEntity();
		                    InputStream content = entity.getContent();
		                    BufferedReader reader = new BufferedReader(
		                            new InputStreamReader(content));
		                    String line;
		                    while ((line = reader.readLine()) != null) {
		                        builder.append(line);
		                    }
		             return builder.toString();
		         } else if(statusCode==HttpStatus.SC_HTTP_VERSION_NOT_SUPPORTED){
	                // A distinct bare "error" for HTTP 505, so CampanyasTask can treat this status
	                // like any other server rejection.
	                return "error";
	            } else {
		             Log.e("SYNC", ""+statusCode);
		             Log.e("SYNC", "Failed to download file");
		             Log.e("SYNC", "Here is the JSON:");
		             // The error body is expected to be a JSON object with an "error" key. If it
		             // is not, JSONException is thrown and caught below, and the method falls
		             // through to return null instead of an "error: ..." string.
		             InputStream content = response.getEntity().getContent();
		                    BufferedReader reader = new BufferedReader(
		                            new InputStreamReader(content));
		                    String line;
		                    while ((line = reader.readLine()) != null) {
		                        builder.append(line);
		                    }
		                    
		                    String resp = builder.toString();
		                    JSONObject j = new JSONObject(resp);
		                    String error = j.getString("error");
		                    Log.e("SYNC", error);
	                return "error: " + error;
		         }
	
	         } catch (IOException e) {
	        	 e.printStackTrace();
	         } catch (URISyntaxException e) {
	        	 e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	// Reached when offline or after any caught exception; callers that parse the result then
    	// fail inside their own try blocks and store nothing.
    	return null;
    }

    /**
     * Wraps datos and the pLogin fragment into one JSON object and posts it to the full URL given,
     * returning the raw response for the caller to read. It returns null when offline or when an
     * encoding, protocol or I/O exception is caught, and each caller treats null as "leave the row
     * for the next run". URISyntaxException is declared but not raised by the shown body.
     */
    public static HttpResponse postJson(Context ctx, String url, String datos) throws URISyntaxException{
		// Create a new HttpClient and Post Header
        if(AuxFunctions.getConnection(ctx)){
	    	try {
		    	 System.out.println(url);
	             // datos must be a bare "key": value member with no outer braces. For example,
	             // datos = "\"pFoto\" :{...}" produces {"pFoto" :{...},"pLogin" :{...}}.
	             String json_string = "{"+datos + "," + Sync.pLoginPost(ctx)+"}";
		         HttpPost httppost = new HttpPost(url);
		         System.out.println(json_string);
		         StringEntity se = new StringEntity(json_string, "UTF-8");  	
		         se.setContentType("application/json; charset=utf-8");
		         httppost.setEntity(se); 
		         httppost.setHeader("Accept", "application/json");
		         httppost.setHeader("Content-type", "application/json");    	                
		         HttpClient client = new DefaultHttpClient();    	         
		 		// A new DefaultHttpClient is created per call; the response entity is left unread
		 		// here, so callers consume it with EntityUtils.toString.
		 		return client.execute(httppost);
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    	return null;

    }

	/**
	 * Builds the GET form of the login block as a query parameter "PLogin=<json>". getJson appends
	 * it after datos, so it is the last parameter in every GET.
	 */
	public static String pLogin(Context ctx){
		DatabaseManager db = DatabaseManager.getInstance(ctx);
		String usuario = db.getUsuarioEmail();
		String fabricante = android.os.Build.MANUFACTURER;
		String modelo = android.os.Build.MODEL;
		String osver = android.os.Build.VERSION.RELEASE;
		// Each variable string goes through JSONObject.quote, which adds surrounding quotes and
		// escapes quotes and backslashes. Device names containing quotes therefore still yield
		// valid JSON. The Plataforma and Version values are fixed literals.
		String pLogin = "{ \"Plataforma\":  \"android\" , \"Login\": " + JSONObject.quote(usuario) + ", \"Fabricante\": " + JSONObject.quote(fabricante) + ", \"Modelo\": " + JSONObject.quote(modelo) + ", \"OSVersion\": " + JSONObject.quote(osver) + ", \"Version\": \"4.6.18.0129\" }";
		// Only the "PLogin=" prefix differs from pLoginPost; the JSON content is built
		// identically.
		return "PLogin=" + pLogin;
	}

    /**
     * POST variant of the login block: the same JSON returned as a "pLogin" member ready to be
     * spliced into postJson's body.
     */
    public static String pLoginPost(Context ctx){
        DatabaseManager db = DatabaseManager.getInstance(ctx);
        String usuario = db.getUsuarioEmail();
		String fabricante = android.os.Build.MANUFACTURER;
		String modelo = android.os.Build.MODEL;
		String osver = android.os.Build.VERSION.RELEASE;
        String pLogin = "{ \"Plataforma\":  \"android\" , \"Login\": " + JSONObject.quote(usuario) + ", \"Fabricante\": " + JSONObject.quote(fabricante) + ", \"Modelo\": " + JSONObject.quote(modelo) + ", \"OSVersion\": " + JSONObject.quote(osver) + ", \"Version\": \"4.6.18.0129\" }";
        // The key here is lowercase "pLogin", while the GET parameter in pLogin is "PLogin"; each
        // matches its own request form.
        return "\"pLogin\" :" + pLogin;
    }

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check,
	 * and a name like "../x" cannot reach outside base.
	 */
	private static boolean isInsideFolder(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The appended separator stops sibling prefixes from matching: for base "/s/campanyas",
		// the path "/s/campanyasX/a" fails while "/s/campanyas/a" passes. The base folder itself
		// also returns false.
		return path.startsWith(basePath + File.separator);
	}

	/**
	 * Shared by every task's onCancelled: reports OK to the pending callback once and clears it,
	 * so the caller is released even when a sync step is cancelled.
	 */
	public static void cancelarLoad(){
		PluginResult presult = new PluginResult(PluginResult.Status.OK,"OK");
		presult.setKeepCallback(false);
		// The null check makes repeat calls harmless; only the first completion after a callback
		// is set reaches it.
		if(Echo.myCallbackId!=null){
			Echo.myCallbackId.sendPluginResult(presult);
			Echo.myCallbackId = null;
		}
	}
	
	/*
		AsyncTask
	*/

	public static class InsertCoordsTask extends AsyncTask<Integer, Void,Boolean> {
		
		/**
		 * Records one local location fix for the active campaign. It sends nothing over the
		 * network and starts no further task.
		 */
		private Context context;
		private DatabaseManager db;
		private GPSTracker gpsTracker;
		
		public InsertCoordsTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
			// The tracker is created in onPreExecute, which AsyncTask runs on the calling thread
			// before doInBackground, so it already exists when the background step reads it.
			gpsTracker = new GPSTracker(context);
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			System.out.println("Llega aqu\u00c3\u00ad");
		}

	

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {					
				// A fix is stored only when the tracker can locate, its provider is not "NO", and
				// the active campaign has geo marked obligatory ("1"). Otherwise the task does
				// nothing. Any exception, including a null campaign field, is caught and printed.
				if(gpsTracker.canGetLocation() && !"NO".equals(gpsTracker.getProvider())){
					
					Campanyas campanyaA = db.getCampanyaActiva();
					
					if(campanyaA!=null && "1".equals(campanyaA.isGeoObligatorio())) {
						
						LocPdv locpdv = new LocPdv(db.getUsuarioId(), campanyaA.getCodCampanya(), "" + gpsTracker.getLatitude(), "" + gpsTracker.getLongitude()
								, gpsTracker.getAccuracy(), gpsTracker.getProvider()
								, AuxFunctions.getFechaString(), AuxFunctions.getHoraString());
						System.out.println(locpdv);
						db.insertLocpdv(locpdv);
					}
				}
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}	    	
			return null;
	    }

		
	}
	
	/**
	 * Uploads queued LocPdv rows one by one and deletes each row the server accepts. Rows that
	 * fail stay in the database and are retried on the next run.
	 */
	public static class SendCoordsTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public SendCoordsTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {

			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The "syncLocPdv" flag decides whether the chain continues to the answer upload or
			// ends here with an OK result.
			boolean syncLocPdv = AuxFunctions.getSyncLocPdv(context, "syncLocPdv");
			if(syncLocPdv)
				new RespuestasTask(context).execute();
			else
			{
				PluginResult presult = new PluginResult(PluginResult.Status.OK,"OK");
				presult.setKeepCallback(false);
				if(Echo.myCallbackId!=null){
					Echo.myCallbackId.sendPluginResult(presult);
					Echo.myCallbackId = null;
				}
			}
		}

	

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {					
				
				ArrayList<LocPdv> locs = db.getListadoLocPdv();					
				for (int i = 0; i < locs.size(); i++) {
					LocPdv locs_buff = locs.get(i);
					// The JSON is built by concatenation. CodUsuario and Precision are written
					// unquoted as numbers, the other fields inside quotes without escaping, so
					// their values must not contain double quotes.
					String locpdv = "{ \"CodUsuario\": " + locs_buff.getCodUsuario() 
					+ ", \"CodPuntoVenta\": \"" + locs_buff.getCodPuntoVenta()
					+ "\", \"Latitud\": \"" + locs_buff.getLatitud()
					+ "\", \"Longitud\": \"" + locs_buff.getLongitud()
					+ "\", \"Precision\": " + locs_buff.getPrecision()
					+ ", \"Fuente\": \"" + locs_buff.getFuente()
					+ "\", \"Fecha\": \"" + locs_buff.getFecha()
					+ "\", \"Hora\": \"" + locs_buff.getHora() + "\" }";
					locpdv = "\"pLocalizacionCentroTrabajo\" :" + locpdv;
					System.out.println(locpdv);
					// AuxFunctions.getPath() is trimmed and then joined directly to the service
					// path, so it must end with "/".
					HttpResponse resp = Sync.postJson(context, AuxFunctions.getPath().trim()+"SrvSyncLocalizacionCentroTrabajo.svc/SetLocalizacionCentroTrabajoByUsuarioWithLogin", locpdv);

		            if(resp == null)
		            	continue;
		            // The body is read before the status check so the entity is always consumed,
		            // even when the row is kept.
		            String response = EntityUtils.toString(resp.getEntity());
		            System.out.println(response);
	                // A row counts as accepted only when the status is 200 and the body text
	                // contains the character "2". Any other reply leaves the row for a later run.
	                if(resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && response.contains("2"))
	                    db.deleteLocPdv(locs_buff.getIdLocalizacionCentroTrabajo());		
				}					
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}	    	
			return null;
	    }

		
	}
	
	/**
	 * Downloads the point-of-sale list and applies it in one transaction. Each entry whose
	 * Operacion is "D" is deleted by code; any other entry, including a null Operacion, is
	 * inserted.
	 */
	public static class PdvTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public PdvTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {

			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Runs even when doInBackground failed, so a failed download never stops the chain
			// before the documents step.
			new DocumentosTask(context).execute();
		}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	// If this returns null or an "error..." string, the JSONObject constructor throws,
	        	// the outer catch prints it, and the database is left untouched.
	        	String jsonFinal = getJson(context, "/SrvSyncPromotores.svc/GetPromotoresByUsuarioWithLogin","");
	        	JSONObject obj = new JSONObject(jsonFinal);
	        	JSONArray json = obj.getJSONArray("d");
				try
		        {
					// If any entry throws, setTransactionSuccessful is skipped and endTransaction
					// in the finally block rolls back every entry of this batch, not only the
					// failing one.
					db.beginTransaction();
		            for(int i = 0; i < json.length(); i++)
		            {
		                Pdv m = gson.fromJson(json.get(i).toString(), Pdv.class);
						if(m.getOperacion()!=null && "D".equals(m.getOperacion())) {
							db.deletePdV(m.getCodPdv());
						} else {
							db.insertPdv(m);
						}
		            }
		            db.setTransactionSuccessful();
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        finally
		        {
		        	db.endTransaction();
		        } 
	        } catch (JSONException e) {
					e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return null;
	    }
		
	}
	
	/**
	 * Uploads each pending photo as a Base64 payload and, once the server accepts it, deletes both
	 * the image file and its database row.
	 */
	public static class FotosTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public FotosTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The "syncFotos" flag decides whether the location upload follows or the chain ends
			// here with OK.
			boolean syncFotos = AuxFunctions.getSyncFotos(context, "syncFotos");
			if(syncFotos)
				new SendCoordsTask(context).execute();
			else
			{
				PluginResult presult = new PluginResult(PluginResult.Status.OK,"OK");
				presult.setKeepCallback(false);
				if(Echo.myCallbackId!=null){
					Echo.myCallbackId.sendPluginResult(presult);
					Echo.myCallbackId = null;
				}
			}
		}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
				ArrayList<Fotos> fotos = db.getListadoFotos();					
				System.out.println("fotossss " + fotos.size());
				for (int i = 0; i < fotos.size(); i++) {
					Fotos foto_buff = fotos.get(i);
					// Photos are read from <external storage>/tortatia/fotos/<name>; the same name
					// is sent as NombreFoto and passed to AuxFunctions.deleteFile on success.
					String externalStorageDirectory = Environment.getExternalStorageDirectory().toString();
					// The Foto value is "<extension>#<base64>", with line breaks stripped so the
					// encoded data stays a single-line JSON string.
					String fotoString = "{\"Hora\": \"" + foto_buff.getHora() 
					+ "\",\"Foto\": \"" + foto_buff.getExtension() + "#" + AuxFunctions.encodeFileToBase64Binary(externalStorageDirectory +"/tortatia/fotos/" + foto_buff.getFoto()).replace("\n","") 
					+ "\", \"Fecha\": \"" + foto_buff.getFecha() 
					+ "\", \"CodUsuario\": " + foto_buff.getCodUsuario() 
					+ ", \"CodPdv\": " + foto_buff.getCodPdv() 
					+ ", \"CodCampanya\": " + foto_buff.getCodCampanya() 
					+ ", \"CodFormulario\": " + foto_buff.getIdFormulario()
					+ ", \"NombreFoto\": \"" + foto_buff.getFoto()+ "\"}";
					// Wrapped as the "pFoto" member expected by postJson's body format.
					fotoString = "\"pFoto\" :" + fotoString;
					System.out.println("foto " + fotoString);
					HttpResponse resp = Sync.postJson(context, AuxFunctions.getPath().trim()+"SrvSyncFotos.svc/SetFotoByUsuarioWithLogin", fotoString);
		            if(resp == null)
		            	continue;
		            String response = EntityUtils.toString(resp.getEntity());
		            System.out.println(resp.getStatusLine().getStatusCode() + " " + resp.getStatusLine().getReasonPhrase() + " " + response);      
	                // The same acceptance rule as the other uploads applies: HTTP 200 and a body
	                // containing "2".
	                if(resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && response.contains("2")) {
	                    System.out.println("Borra la foto");
						// The file is removed before the row. If row deletion then fails, the row
						// remains but its image no longer exists on disk.
						AuxFunctions.deleteFile(foto_buff.getFoto());
	                    db.deleteFoto(foto_buff.getIdFoto());
	                }
				}
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}	    	
			return null;
	    }
	}
	
	/**
	 * Uploads stored form answers one by one and deletes each accepted row; the "syncRespuestas"
	 * flag then decides whether the download chain starts.
	 */
	public static class RespuestasTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public RespuestasTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// This is the bridge from uploads to downloads: when the flag is set, CampanyasTask
			// begins the download steps, otherwise an OK result ends the sync.
			boolean syncRespuestas = AuxFunctions.getSyncRespuestas(context, "syncRespuestas");
			if(syncRespuestas)
				new CampanyasTask(context).execute();
			else
			{
				PluginResult presult = new PluginResult(PluginResult.Status.OK,"OK");
				presult.setKeepCallback(false);
				if(Echo.myCallbackId!=null){
					Echo.myCallbackId.sendPluginResult(presult);
					Echo.myCallbackId = null;
				}
			}
		}

	   
	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
				
				ArrayList<RespuestasF> respuestas = db.getListadoRespuestas();
				for (int i = 0; i < respuestas.size(); i++) {
					RespuestasF respuesta_buff = respuestas.get(i);
					
					// Mete la respuesta
					String respuesta = "{\"Respuestas\": " + JSONObject.quote(String.valueOf(respuesta_buff.getRespuestas()))
					+ ", \"Longitud\": \"" + respuesta_buff.getLongitud() 
					+ "\", \"Latitud\": \"" + respuesta_buff.getLatitud() 
					+ "\", \"Fecha\": \"" + respuesta_buff.getFecha() 
					+ "\", \"Hora\": \"" + respuesta_buff.getHora() 
					+ "\", \"CodUsuario\": " + respuesta_buff.getCodUsuario() 
					+ ", \"CodFormulario\": " + respuesta_buff.getCodFormulario() 
					+ ", \"CodPdv\": " + respuesta_buff.getCodPdv() 
					+ ", \"CodCampanya\": " + respuesta_buff.getCodCampanya() 
					+ ", \"RespuestasHash\": \"" + respuesta_buff.getRespuestaHash() 
					+ "\", \"IdRespuesta\": " + respuesta_buff.getIdRespuestaBO() 
					+ ", \"Conexion\": \"" + respuesta_buff.getConexion() 
					+ "\", \"HoraRealRespuesta\": \"" + respuesta_buff.getHoraRealRespuesta()
					+ "\", \"InfoRespuesta\": " + JSONObject.quote(String.valueOf(respuesta_buff.getInfo_Respuesta())) + " }";
					// Only Respuestas and InfoRespuesta pass through JSONObject.quote, since they
					// hold free text. String.valueOf turns a null value into the text "null"
					// rather than a JSON null.
					respuesta = "\"pRespuesta\" :" + respuesta;
					System.out.println("respuesta " + respuesta);
					// This endpoint name lacks "WithLogin", but postJson still appends the pLogin
					// member.
					HttpResponse resp = Sync.postJson(context, AuxFunctions.getPath().trim()+"SrvSyncRespuestas.svc/SetRespuestaByUsuario", respuesta);
		            if(resp == null)
		            	continue;
		            String response = EntityUtils.toString(resp.getEntity());
		            System.out.println(response);
		            System.out.println(resp.getStatusLine().getStatusCode());
	                // Rows are deleted by the local getIdRespuesta, while the payload sends
	                // getIdRespuestaBO as IdRespuesta.
	                if(resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && response.contains("2"))
	                    db.deleteRespuesta(respuesta_buff.getIdRespuesta());		
				}
			}
	        catch (Exception e) {
				e.printStackTrace();
			}
			return null;
	    }
	}
	
	/**
	 * Sends one tracking point immediately. It falls back to storing the point locally when the
	 * post fails, and shows a notification when there is no connection.
	 */
	public static class SeguimientoGPS extends AsyncTask<Integer, Void,Boolean> {
		
	   private Context context;
	   private Seguimiento seguimiento;
		
	    public SeguimientoGPS(Context ctx, Seguimiento seguimiento) {
	    	context = ctx;
	    	this.seguimiento = seguimiento;
	    }
	    
	    @Override
	    protected void onPreExecute(){ 	 }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
			// A PendingIntent built from an empty Intent gives the notification a content action
			// that opens nothing specific.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			        .setSmallIcon(R.drawable.icon)
			        .setContentTitle("AVISO TORTATIA")
					.setContentIntent(contentIntent)
			        .setContentText("No podemos acceder a tu posici\u00c3\u00b3n");
			// Android reads the pattern as a delay followed by alternating on/off durations in
			// milliseconds, so this vibrates twice for one second each.
			mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
			NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed id 1 means each new notice replaces the previous one instead of stacking.
			mNotifyMgr.notify(1, mBuilder.build());
		}
		
		@Override
		protected void onPostExecute(Boolean result) {  }

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {	
	            // The connection is checked here and again inside postJson; the offline branch
	            // below only notifies and does not store the point.
	            if(AuxFunctions.getConnection(context)){
		            String seg = 
		                    "{ \"Precision\": " + seguimiento.getPrecision() 
		                    + ", \"Fecha\": \"" + seguimiento.getFecha()
		                    + "\", \"Hora\": \"" + seguimiento.getHora() 
		                    + "\", \"Latitud\": \"" + seguimiento.getLatitud()
		                    + "\", \"Longitud\": \"" + seguimiento.getLongitud() 
		                    + "\", \"CodUsuario\": " + seguimiento.getCodUsuario() 
		                    + ", \"CodCampanya\": " + seguimiento.getCodCampanya()
		                    + ", \"Tipo\": \"" + seguimiento.getTipo()
		                    + "\", \"Fuente\": \"" + seguimiento.getFuente()+ "\" }";
		            seg = "\"pSeguimiento\" :" + seg;
		            HttpResponse resp = Sync.postJson(context, AuxFunctions.getPath().trim()+"SrvSyncSeguimiento.svc/SetSeguimientoByUsuarioWithLogin", seg);
		            // The response is read only when present, so the condition below can test the
		            // body without a null check.
		            String response = resp != null ? EntityUtils.toString(resp.getEntity()) : "";
	                // A point is kept for retry when there is no response, the status is not 200,
	                // or the body lacks "2". SeguimientoTask later uploads these stored points.
	                if(resp== null || resp.getStatusLine().getStatusCode()!=HttpStatus.SC_OK || !response.contains("2")){
	                	DatabaseManager db = DatabaseManager.getInstance(context);
	                	db.insertSeguimiento(seguimiento);
	                }
	            }else{
	                // This notice uses the same text and id 1 as the one in onCancelled, so
	                // whichever fires last is the one shown.
	                PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
	                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
	                        .setSmallIcon(R.drawable.icon)
	                        .setContentTitle("AVISO TORTATIA")
	                        .setContentIntent(contentIntent)
	                        .setContentText("No podemos acceder a tu posici\u00c3\u00b3n");
	                mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});
	                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	                mNotifyMgr.notify(1, mBuilder.build());
	            }
	        }
	        catch (Exception e) { 
	        	e.printStackTrace();
	        }
	    	
			return null;
	    }
	    

	}
	
	/**
	 * Entry of the upload stage: resends every stored tracking point and deletes those accepted,
	 * then always continues to FotosTask.
	 */
	public static class SeguimientoTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		/**
		 * Package-private, unlike the private db fields in the sibling tasks.
		 */
		DatabaseManager db;
		
		public SeguimientoTask(Context ctx) {
	    	this.context = ctx;
	    	this.db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onCancelled() {
			// Here super.onCancelled runs before cancelarLoad; the other tasks call them in the
			// opposite order.
			super.onCancelled();
			cancelarLoad();
		}
		
		@Override
		protected void onPreExecute(){

        }					
		
		@Override
		protected void onPostExecute(Boolean result) {  
			// Starts the photo upload whatever happened to the points.
			new FotosTask(context).execute();
		}

	    
	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
				
				// The JSON built below matches SeguimientoGPS's payload field for field, so a
				// point stored there is resent here in the same format.
				ArrayList<Seguimiento> segs = db.getListadoSeguimiento();
				for (int i = 0; i < segs.size(); i++) {
					Seguimiento segs_buff = segs.get(i);
					String seg = "{ \"Precision\": " + segs_buff.getPrecision() + ", \"Fecha\": \"" + segs_buff.getFecha()
					+ "\", \"Hora\": \"" + segs_buff.getHora() + "\", \"Latitud\": \"" + segs_buff.getLatitud()
					+ "\", \"Longitud\": \"" + segs_buff.getLongitud() + "\", \"CodUsuario\": " + segs_buff.getCodUsuario() 
					+ ", \"CodCampanya\": " + segs_buff.getCodCampanya() + ", \"Tipo\": \"" + segs_buff.getTipo() 
					+ "\", \"Fuente\": \"" + segs_buff.getFuente()+ "\" }";
					seg = "\"pSeguimiento\" :" + seg;
					HttpResponse resp = Sync.postJson(context, AuxFunctions.getPath().trim()+"SrvSyncSeguimiento.svc/SetSeguimientoByUsuarioWithLogin", seg);
		            if(resp == null)
		            	continue;
		            String response = EntityUtils.toString(resp.getEntity());
	                // Accepted points are removed by getIdSeguimiento; rejected or unreachable
	                // ones stay for the next run.
	                if(resp.getStatusLine().getStatusCode()==HttpStatus.SC_OK && response.contains("2")) {
	                    db.deleteSeguimiento(segs_buff.getIdSeguimiento());
	                }		
				}					
	        }
	        catch (Exception e) {
				e.printStackTrace();
			}	    	
			return null;
	    }

		
	}
	
	/**
	 * Fires a single GET that reports a delivery as done; the reply is discarded and no result is
	 * sent to any callback.
	 */
	public static class ConfirmacionTask extends AsyncTask<String, Void,Boolean>{

		private Context context;
		/**
		 * Stored by the constructor; doInBackground does not read it.
		 */
		private int IdBO;

		public ConfirmacionTask(Context ctx, int idbo) {
			context = ctx;
			IdBO = idbo;
		}

		@Override
		protected void onPreExecute() {  }

		@Override 
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Boolean result) {  }

		@Override
		protected Boolean doInBackground(String... param) {
			try {
				// param[0] is inserted between "/" and "SetEnvioRealizadoWithLogin", so it must
				// carry its own trailing "/". For example, "Abc.svc/" yields
				// "/Abc.svc/SetEnvioRealizadoWithLogin".
				getJson(context, "/" + param[0] + "SetEnvioRealizadoWithLogin","");
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	/**
	 * Last step of the download chain: syncs the document list, downloads each file into its
	 * campaign folder, and then sends the final OK result.
	 */
	public static class DocumentosTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		DatabaseManager db;
		
		public DocumentosTask(Context ctx) {
	    	this.context = ctx;
	    	this.db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){  
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Reached whether or not the downloads succeeded, so the caller always gets OK when
			// the chain gets this far.
			PluginResult presult = new PluginResult(PluginResult.Status.OK,"OK");
			presult.setKeepCallback(false);
			if(Echo.myCallbackId!=null){
				Echo.myCallbackId.sendPluginResult(presult);
				Echo.myCallbackId = null;
			}
		}	    

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	String jsonFinal = getJson(context, "/SrvSyncDocumentos.svc/GetDocumentosByUsuarioWithLogin","");
	        	JSONObject obj = new JSONObject(jsonFinal);
	        	JSONArray json = obj.getJSONArray("d");
	        	try
		        {
		            // The whole list, file downloads included, runs inside one open transaction,
		            // which stays open for as long as the network transfers take.
		            db.beginTransaction();
		            for(int i = 0; i < json.length(); i++)
		            {
		                Documentos m = gson.fromJson(json.get(i).toString(), Documentos.class);
		        										
		                // A "D" entry is removed using its code, path and IdBO; no file is
		                // downloaded for it.
		                if(m.getOperacion()!=null && "D".equals(m.getOperacion())) {
		                	db.deleteDocumento(m.getCodDocumento(), m.getPath(), m.getIdBO());
		                } else {
		                
			                HttpURLConnection c = null;

							InputStream input = null;
							OutputStream output = null;
							// Documents are stored at <external
							// storage>/tortatia/campanyas/<CodCampanya>/documentos/<NombreDocumento>,
							// the folders CampanyasTask creates for each inserted campaign.
							File file = new File(Environment.getExternalStorageDirectory() + "/tortatia/campanyas/" + m.getCodCampanya() + "/documentos/" + m.getNombreDocumento());
							File documentosDir = new File(Environment.getExternalStorageDirectory() + "/tortatia/campanyas/" + m.getCodCampanya() + "/documentos");
							// Server-supplied CodCampanya and NombreDocumento could contain ".."
							// or separators. The entry is skipped unless the documentos folder
							// resolves inside campanyas and the file resolves inside that
							// documentos folder.
							if(!isInsideFolder(new File(Environment.getExternalStorageDirectory() + "/tortatia/campanyas"), documentosDir)
									|| !isInsideFolder(documentosDir, file)) {
								continue;
							}
							// Both timestamps are compared as yyyyMMddHHmmss numbers, so numeric
							// order equals time order. FechaArchivo must be numeric; otherwise
							// parseLong throws and the whole batch rolls back.
							Date lastModDate = new Date(file.lastModified());
							DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
							// Only download when the local copy is missing or not newer than the server's
							if(file.exists() && Long.parseLong(formatter.format(lastModDate)) > Long.parseLong(m.getFechaArchivo())){
							} else {
								// Only spaces are percent-encoded, since java.net.URL does not
								// escape the path itself.
								String path = m.getPath().replaceAll(" ", "%20");
								try 
								{
									URL url = new URL(path);
									c = (HttpURLConnection) url.openConnection();
									c.connect();
									if (c.getResponseCode() != HttpURLConnection.HTTP_OK) 
									{
										throw new IOException("HTTP " + c.getResponseCode());
									}
									input = c.getInputStream();
									// Opening the output truncates any existing local copy, so a
									// failed transfer leaves a partial file that the catch below
									// removes.
									output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/tortatia/campanyas/" + m.getCodCampanya() + "/documentos/" + m.getNombreDocumento());

									// The file is copied in 4096-byte chunks; count holds the
									// number of bytes actually read, so the last short chunk is
									// written exactly.
									byte data[] = new byte[4096];
									int count;
									while ((count = input.read(data)) != -1)
									{
										output.write(data, 0, count);
									}
								} catch (Exception e) {
									// sin el documento completo no se guarda
									if (output != null)
										file.delete();
									// The continue takes effect after the finally block closes the
									// streams, so a failed document gets no database row.
									continue;
								} finally {
									try {
										if (output != null)
											output.close();
										if (input != null)
											input.close();
									} catch (IOException ignored) {
									}

									// The connection is released on both success and failure.
									if (c != null)
										c.disconnect();
								}
							}
							// INSERTA EL DOCUMENTO
							m.setPath(Environment.getExternalStorageDirectory() + "/tortatia/campanyas/" + m.getCodCampanya() + "/documentos/" + m.getNombreDocumento());
							// The entry is inserted with its path rewritten to the local file.
							// This also happens when the download was skipped because the local
							// copy is newer.
							db.insertDocumento(m);
		                }
		            }
		            // Reached only when no entry threw; skipped entries, including failed
		            // downloads and rejected paths, do not block the commit.
		            db.setTransactionSuccessful();
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        finally
		        {
		        	db.endTransaction();
		        } 
	        } catch (JSONException e) {
					e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	
			return null;
	    }
		
	}
	
	/**
	 * Downloads the form list and applies deletions ("D") and inserts in one transaction, then
	 * always moves on to PdvTask.
	 */
	public static class FormulariosTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public FormulariosTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Chained without checking the result, as in the other download steps after
			// CampanyasTask.
			new PdvTask(context).execute();
		}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	String resultado = getJson(context, "/SrvSyncFormularios.svc/GetFormulariosByUsuarioWithLogin","");
	        	JSONObject obj = new JSONObject(resultado);
	        	JSONArray json = obj.getJSONArray("d");
	        	try
		        {
		            db.beginTransaction();
		            for(int i = 0; i < json.length(); i++)
		            {
		            	Formularios f = gson.fromJson(json.get(i).toString(), Formularios.class);
						// Deletion needs both the form code and IdBO.
						if(f.getOperacion()!=null && "D".equals(f.getOperacion())) {
							db.deleteFormulario(f.getCodFormulario(), f.getIdBO());
						} else {
							db.insertFormulario(f);
						}
		            }
		            db.setTransactionSuccessful();
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        finally
		        {
		        	db.endTransaction();
		        } 
	        } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }
	}
	
	/**
	 * First download step: reschedules the sync alarm, fetches campaigns, and decides whether the
	 * rest of the downloads run.
	 */
	public static class CampanyasTask extends AsyncTask<Integer, Void,Boolean> {
		
		/**
		 * Set to false only when getJson returns a string starting with "error". onPostExecute
		 * then reports "NOOK" instead of continuing.
		 */
		private boolean versionCorrecta = true;
		private Context context;
		private DatabaseManager db;
		
		public CampanyasTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {

			// onPostExecute runs on the main thread after doInBackground, so it sees the flag that
			// the background step wrote.
			if(versionCorrecta)
				new HorariosTask(context).execute();
			else
			{
				// "NOOK" is the only non-OK result this file sends, and it ends the chain before
				// any download after campaigns.
				PluginResult presult = new PluginResult(PluginResult.Status.OK,"NOOK");
				presult.setKeepCallback(false);
				if(Echo.myCallbackId!=null){
					Echo.myCallbackId.sendPluginResult(presult);
					Echo.myCallbackId = null;
				}
			}
		}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
				// Cancelling before setting makes AlarmSYNC schedule a single fresh alarm each
				// time this task runs.
				AlarmSYNC as = new AlarmSYNC();
				as.CancelAlarmSYNC(context);
				as.SetAlarmSYNC(context);
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	String jsonFinal = getJson(context, "/SrvSyncCampanyas.svc/GetCampanyasByUsuarioWithLogin","");
				System.out.println(jsonFinal);
				// A null result (offline) throws here and is caught below, leaving versionCorrecta
				// true, so the chain continues with no campaign changes.
				if(jsonFinal.startsWith("error"))
				{
					versionCorrecta = false;
				}

				else
				{
					JSONObject obj = new JSONObject(jsonFinal);
					JSONArray json = obj.getJSONArray("d");
					// Runs on every successful campaign fetch, before the transaction starts and
					// whatever the NuevaBD values are.
					db.clearNuevaDB();
					try
					{
						// Hay que borrar la base de datos anterior
						boolean nueva = false;

						db.beginTransaction();


						for(int i = 0; i < json.length(); i++)
						{
							Campanyas c = gson.fromJson(json.get(i).toString(), Campanyas.class);

							System.out.println("NuevaBD: " + c.getNuevaBD());
							// The nueva flag limits this second clear to the first campaign marked
							// "S", so later "S" entries do not wipe rows inserted earlier in this
							// loop.
							if ( "S".equals(c.getNuevaBD()) && !nueva ) {
								nueva = true;
								System.out.println("Entra en borrar BD anterior");
								db.clearNuevaDB();
							}



		        		// A "D" entry removes all tables for that campaign code; any other entry
		        		// is inserted, and its folders are created.
		        		if(c.getOperacion()!=null && "D".equals(c.getOperacion())){
							db.deleteAllTablesCampanya(c.getCodCampanya());
		        		} else {
							System.out.println("Inserta campanya");
		        			db.insertCampanya(c);
		        			// Creates the campaign folder before its documentos subfolder, which
		        			// DocumentosTask later requires when it checks its paths.
		        			AuxFunctions.createFolder("/tortatia/campanyas/" + c.getCodCampanya());
		        			AuxFunctions.createFolder("/tortatia/campanyas/" + c.getCodCampanya() + "/documentos");
		        		}
		            }
					// If any campaign throws, everything done in the transaction is rolled back,
					// including the in-loop clear. The folders and the clear done before the
					// transaction are not undone.
					db.setTransactionSuccessful();
				}
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        finally
		        {
		        	db.endTransaction();
		        }


				}
	        } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }
	}
	
	/**
	 * Replaces the message list: past messages are removed before the fetch, then every received
	 * message is inserted. There are no "D" operations.
	 */
	public static class MensajesTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public MensajesTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){ 

			// onPreExecute runs on the calling thread, so this database delete runs there, and any
			// failure is silently ignored.
			try {
				// borra los mensajes pasados
				db.deleteMensajesPasados();
			} catch (Exception e) {
			}
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Continues to FormulariosTask regardless of the download result.
			new FormulariosTask(context).execute();
			}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	String jsonFinal = getJson(context, "/SrvSyncMensajes.svc/GetMensajesByUsuarioWithLogin","");
	        	JSONObject obj = new JSONObject(jsonFinal);
	        	JSONArray json = obj.getJSONArray("d");
	        	try
		        {
	        		 db.beginTransaction();
		            for(int i = 0; i < json.length(); i++)
		            {
		                Mensajes m = gson.fromJson(json.get(i).toString(), Mensajes.class);
		                // Every entry is inserted; any duplicate handling is left to
		                // insertMensaje.
		                db.insertMensaje(m);
		            }
		            db.setTransactionSuccessful();
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        finally
		        {
		        	db.endTransaction();
		        } 
	        } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }
		
	}
	
	/**
	 * Reloads work schedules after clearing all GPS alarms, then triggers the geo broadcaster once
	 * and continues to MensajesTask.
	 */
	public static class HorariosTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public HorariosTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onPreExecute(){
        }					
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The "geoBroadcast" flag is saved after the broadcast, so GeoBroadCaster is triggered
			// only the first time any HorariosTask reaches here.
			if(!AuxFunctions.isBroadcast(context, "geoBroadcast")){
				Intent i = new Intent(context, GeoBroadCaster.class);
				context.sendBroadcast(i);
				AuxFunctions.setBroadcast(context, "geoBroadcast", true);
			}
			
			// Runs after the broadcast check whatever the schedule download did.
			new MensajesTask(context).execute();
		}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	String jsonFinal = getJson(context, "/SrvSyncHorarios.svc/GetHorariosByUsuarioWithLogin","");
	        	JSONObject obj = new JSONObject(jsonFinal);
	        	JSONArray json = obj.getJSONArray("d");

				// Alarms from both Alarm and AlarmBefore are cancelled only after the schedule
				// list has parsed. A failed fetch throws earlier, so existing alarms stay in
				// place.
				AlarmBefore ab = new AlarmBefore();
				ab.cancelAllAlarmGPS(context);

				// After this, no GPS alarms remain until something reschedules them from the new
				// schedules; this task does not set any.
				Alarm a = new Alarm();
				a.cancelAllAlarmGPS(context);
	        	try
		        {
	        		 db.beginTransaction();
		            for(int i = 0; i < json.length(); i++)
		            {
		                // getString(i) returns the element as JSON text, so Gson parses it the
		                // same way the other tasks parse get(i).toString().
		                Horarios h = gson.fromJson(json.getString(i), Horarios.class);
						if(h.getOperacion()!=null && "D".equals(h.getOperacion())) {
							db.deleteHorario(h.getIdUsuario(), h.getCodCampanya(), h.getDia(), h.getIdBO());
						} else {
			                db.insertHorario(h);
						}
		            }
		            db.setTransactionSuccessful();
		        }
		        catch (Exception e)
		        {
		            e.printStackTrace();
		        }
		        finally
		        {
		        	db.endTransaction();
		        }
	        } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }
	}
	
	/**
	 * Fetches the logged-in user's record and stores it. It is not part of the chain and sends no
	 * result to the callback.
	 */
	public static class UsuariosTask extends AsyncTask<Integer, Void,Boolean> {
		
		private Context context;
		private DatabaseManager db;
		
		public UsuariosTask(Context ctx) {
	    	context = ctx;
	    	db = DatabaseManager.getInstance(ctx);
	    }
		
		@Override
		protected void onCancelled() {
			cancelarLoad();
			super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
		}

	    @Override
	    protected Boolean doInBackground(Integer... index) {	
	        try {
	        	
	        	Gson gson = new GsonBuilder().setPrettyPrinting().create();
	        	String jsonFinal = getJson(context, "/SrvSyncUsuarios.svc/GetUsuarioByLoginWithLogin","");
	        	JSONObject obj = new JSONObject(jsonFinal);
	        	// Here "d" holds a single object rather than an array, read as a string and mapped
	        	// to Usuarios.
	        	Usuarios user = gson.fromJson(obj.getString("d"), Usuarios.class);				
				// Runs only when the fetch and parse succeed; on failure the stored user is left
				// unchanged.
				db.insertUsuario(user);
	        } catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	return null;
	    }	
	}
}
