/*
 * After the base Cordova activity is created, loads launchUrl as the app's start page.
 */
package com.tortatia.promociones;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        loadUrl(launchUrl);
    }
}
