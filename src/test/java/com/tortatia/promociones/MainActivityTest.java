/*
 * Starts the app through Page against a url on port 1, where no server is started, and checks that
 * the Cordova web view has Echo registered and loads the bundled index.html. It also checks that
 * an action Echo does not know gets exactly one reply containing F07 and "Invalid action".
 */
package com.tortatia.promociones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.com.tortatia.promociones.Echo;

import com.tortatia.promociones.example.Page;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsTheAppWithEchoRegisteredAndAnUnknownActionIsInvalid() throws Exception {
        Page page = new Page("http://127.0.0.1:1/api/");

        // The view with id 100 is taken as the engine's view, and its CordovaWebView gives access
        // to the plugin manager and the loaded url.
        CordovaWebView webView = ((CordovaWebViewEngine.EngineView) page.activity.findViewById(100)).getCordovaWebView();
        assertTrue(webView.getPluginManager().getPlugin("Echo") instanceof Echo);
        assertEquals("file:///android_asset/www/index.html", webView.getUrl());

        List<String> received = page.exec("noSuchAction", "[]");
        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).contains("F07 Echo1 sInvalid action"));
    }
}
