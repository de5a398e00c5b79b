/*
 * Cordova's main activity: after the base setup in onCreate, it loads the launch page named in the
 * Cordova configuration.
 */
package android.com.tortatia.promociones;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class Tortatia extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Iniciar aplicación definida en config.xml
        loadUrl(launchUrl);
    }
}
