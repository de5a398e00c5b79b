/*
 * Cordova plugin that lets the web layer drive native work by action name: creating storage
 * folders and the database, sending the sync broadcast once, and launching the photo, location and
 * answer upload tasks. Each upload or sync action first sets its flag in preferences, then starts
 * the work. It then replies NO_RESULT with the callback kept open, and stores that callback in a
 * static field. Only the most recent such callback is held, so a later action replaces an earlier
 * one.
 */
package android.com.tortatia.promociones;

import android.content.Context;
import android.content.Intent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class Echo extends CordovaPlugin {
	
	/**
	 * Shared by every kept-open action; it is public and static, so code outside the plugin can
	 * reach it to send a later result.
	 */
	public static CallbackContext myCallbackId;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		// Returning false tells Cordova the action was not handled, which it reports to the caller
		// as an invalid action.
		boolean bRet = true;
		if (action.equals("createFolders")) {
			createFolders();
        }
		else if (action.equals("startSyncService")) {			
			startSyncService(cordova.getActivity());
		}
		else if (action.equals("createDataBases")) {			
			createDataBases();
		}
		else if (action.equals("startSyncFotosService")) {

			AuxFunctions.setSyncFotos(cordova.getActivity(), "syncFotos", false);
        	
	    	Sync.FotosTask tareaFotos = new Sync.FotosTask(this.cordova.getActivity());
	    	tareaFotos.execute();
	    	
	    	// Cambiar el tipo de procesamiento
			myCallbackId = callbackContext;
			PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
			// keepCallback leaves the JavaScript callback open, so a later result can still be
			// delivered on it.
			mPlugin.setKeepCallback(true);
			myCallbackId.sendPluginResult(mPlugin);
		}
		else if (action.equals("startSyncLocPdvService")) {
			
			AuxFunctions.setSyncLocPdv(cordova.getActivity(), "syncLocPdv", false);
        	
	    	Sync.SendCoordsTask tareaLocPdv = new Sync.SendCoordsTask(cordova.getActivity());
	    	tareaLocPdv.execute();
	    	
	    	// Cambiar el tipo de procesamiento
			myCallbackId = callbackContext;
			PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
			mPlugin.setKeepCallback(true);
			myCallbackId.sendPluginResult(mPlugin);
		}
		else if (action.equals("startSyncRespuestasService")) {			
			
			AuxFunctions.setSyncRespuestas(cordova.getActivity(), "syncRespuestas", false);
        	
	    	Sync.RespuestasTask tareaRespuestas = new Sync.RespuestasTask(this.cordova.getActivity());
	    	tareaRespuestas.execute();
	    	
	    	// Cambiar el tipo de procesamiento
			myCallbackId = callbackContext;
			PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
			mPlugin.setKeepCallback(true);
			myCallbackId.sendPluginResult(mPlugin);
		}
		else if (action.equals("sync")) {			
			
			// Unlike the single start actions, this sets all three flags true and hands off to
			// AlarmSYNC instead of starting tasks here.
			AuxFunctions.setSyncRespuestas(cordova.getActivity(), "syncRespuestas", true);
			AuxFunctions.setSyncFotos(cordova.getActivity(), "syncFotos", true);
			AuxFunctions.setSyncLocPdv(cordova.getActivity(), "syncLocPdv", true);
		   	
		   	AlarmSYNC.syncronizeData(cordova.getActivity());
			
	    	// Cambiar el tipo de procesamiento
			myCallbackId = callbackContext;
			PluginResult mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
			mPlugin.setKeepCallback(true);
			myCallbackId.sendPluginResult(mPlugin);
		}
		else if (action.equals("closeDB")) {			
			
	       	deleteDataBases();
		}
		else if (action.equals("getPath")) {
			// Answers at once with the configured url, or an empty string if datos.txt can't be
			// read.
			PluginResult presult = new PluginResult(PluginResult.Status.OK, AuxFunctions.getPath());
			callbackContext.sendPluginResult(presult);
		}
		else if (action.equals("insertCoords")) {
			
			// Runs in the background with no reply; the callback is neither stored nor answered.
			new Sync.InsertCoordsTask(cordova.getActivity()).execute();
		}
		else if (action.equals("getPLogin")) {
			
			System.out.println("aaaa" + args.getString(0));
			
			callbackContext.success(Sync.pLogin(cordova.getActivity()));
			bRet = false;
		}
		else {
      	  bRet = false;
        }

    	return bRet;
    }
	
    /**
     * Order matters: createFolder creates one level only, so /tortatia must exist before its
     * subfolders are created.
     */
    private void createFolders() {

    	//crea la carpetas de tortatia
		AuxFunctions.createFolder("/tortatia");
		AuxFunctions.createFolder("/tortatia/campanyas");
		AuxFunctions.createFolder("/tortatia/fotos");
    }
    
    private void startSyncService(Context context) {
		// The flag is persisted, so the broadcast is sent once: later calls, even after a restart,
		// do nothing while the preference stays true.
		if (!AuxFunctions.isBroadcast(context, "syncBroadcast")) {

			Intent i = new Intent(context, SyncBroadCaster.class);
			context.sendBroadcast(i);

			AuxFunctions.setBroadcast(context, "syncBroadcast", true);	        
		}
    }
    
    private void createDataBases() {
		
    	DatabaseManager db = DatabaseManager.getInstance(this.cordova.getActivity());
    	
		db.open();
		db.close();
    }
    
    private void deleteDataBases() {
		
    	DatabaseManager db = DatabaseManager.getInstance(this.cordova.getActivity());
    	
    	// The closeDB action lands here and calls clearDB on the shared instance; no close call is
    	// made.
    	db.clearDB();

    }
}
