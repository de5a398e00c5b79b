/*
 * Before each test a fresh temporary folder becomes the data folder of a BackOfficeStub server on
 * a free loopback port, and the app is started through Page against that server's /api/ url. After
 * each test the server is stopped. Subclasses prepare a test with a few helpers: login seeds the
 * app's database, write gives the server files to answer from, and locate sets the device
 * position. They check the outcome with count, for rows left in a table, and kept, for what the
 * server logged. day builds date strings relative to today.
 */
package com.tortatia.promociones;

import static org.robolectric.Shadows.shadowOf;

import android.com.tortatia.promociones.DatabaseManager;
import android.com.tortatia.promociones.objects.Usuarios;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import backoffice.BackOfficeStub;

import com.tortatia.promociones.example.Page;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** Each test: the back office's stand-in on an empty data folder that knows promotor1, and the app started against it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The server's data folder: write puts its answer files here, and kept reads the .log files it
     * appends to here.
     */
    protected Path data;
    protected BackOfficeStub backOffice;
    protected String url;
    protected Page page;
    protected Context context;
    protected DatabaseManager db;

    @Before
    public void startApp() throws Exception {
        data = folder.newFolder("backoffice").toPath();
        write("usuarios.json", "[{\"IdUsuario\": 1, \"CodUsuario\": \"promotor1\", \"Password\": \"nueva\"}]");
        backOffice = new BackOfficeStub(data);
        // start(0) lets the system pick a free port and returns it, so tests never clash on a
        // fixed port.
        url = "http://127.0.0.1:" + backOffice.start(0) + "/api/";
        page = new Page(url);
        context = page.activity;
        db = DatabaseManager.getInstance(context);
    }

    @After
    public void stopBackOffice() {
        backOffice.stop();
    }

    /** Stores the user as the page does after its login. */
    protected void login(String codUsuario) {
        // The local password is "tortatia" while usuarios.json holds "nueva", so a refresh from
        // the server shows up as a changed password.
        db.insertUsuario(new Usuarios(1, codUsuario, "tortatia"));
    }

    protected void write(String name, String json) throws IOException {
        Files.writeString(data.resolve(name), json);
    }

    /** What the back office kept of a method's calls, a line each. */
    protected List<String> kept(String method) throws IOException {
        Path log = data.resolve(method + ".log");
        // A method the app never called has no log file, so this gives an empty list and size
        // checks read 0 instead of throwing.
        return Files.exists(log) ? Files.readAllLines(log) : List.of();
    }

    protected int count(String table) {
        // The table name is pasted into the SQL text, so it must be a plain table name.
        Cursor cursor = db.open().rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        db.close();
        return n;
    }

    /** Robolectric's LocationManager: this provider on (GPS off unless it is this one), at this position. */
    protected void locate(String provider, double latitude, double longitude) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is switched off before the given provider is switched on, so that when the provider
        // is GPS it ends up on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(provider, true);
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(8);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
    }

    /** yyyyMMdd of today plus days. */
    protected static String day(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Calendar.add rolls over month and year ends, so day(1) on the last day of a month gives
        // the first of the next.
        return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
    }
}
