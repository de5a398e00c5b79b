package com.tortatia.promociones.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.com.tortatia.promociones.DatabaseManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.tortatia.promociones.MainActivity;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as its page sees it, inside a Robolectric test: MainActivity started, the Echo actions
 * run through Cordova's PluginManager as cordova.exec runs them, and what the page receives read
 * from the web view's message queue. Robolectric stands in for the device: it hosts the
 * background tasks, broadcasts and started services until they are all done.
 */
public class Page {

    public final MainActivity activity;
    private final CordovaWebViewImpl webView;
    private final NativeToJsMessageQueue queue;
    private int callbacks;

    /** Starts the app with datos.txt pointing at url and Wi-Fi on. */
    public Page(String url) throws Exception {
        // A test is a new start of the app, but the app's singletons outlive it in Robolectric.
        for (String name : new String[] {"instance", "db"})
            field(DatabaseManager.class, name).set(null, null);

        File tortatia = new File(Environment.getExternalStorageDirectory(), "tortatia");
        tortatia.mkdirs();
        Files.writeString(new File(tortatia, "datos.txt").toPath(),
                "{\"url\": \"" + url + "\", \"min_sync\": 60, \"min_D\": 15, \"min_A\": 30}");
        setNetwork(ConnectivityManager.TYPE_WIFI);

        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = (CordovaWebViewImpl) ((CordovaWebViewEngine.EngineView) activity.findViewById(100)).getCordovaWebView();
        queue = (NativeToJsMessageQueue) field(CordovaWebViewImpl.class, "nativeToJsMessageQueue").get(webView);
        queue.setBridgeMode(0);
    }

    /** Connects Wi-Fi or mobile (ConnectivityManager.TYPE_*), or disconnects with -1. */
    public static void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs an Echo action with its JSON arguments; returns what the page receives, once all is done. */
    public List<String> exec(String action, String args) throws Exception {
        webView.getPluginManager().exec("Echo", action, "Echo" + (++callbacks), args);
        settle();
        List<String> received = new ArrayList<>();
        for (String message; (message = queue.popAndEncode(false)) != null; )
            received.add(message);
        return received;
    }

    /** Runs the main looper, the background tasks and the started services until none is left. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60_000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(service, intent).create().startCommand(0, 1);
            }
            Thread.sleep(10);
        } while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
