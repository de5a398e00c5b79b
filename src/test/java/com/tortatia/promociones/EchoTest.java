/*
 * Runs the Echo plugin's actions through Page.exec against the BackOfficeStub server that
 * AppHarness starts, and checks their effects. Each test seeds the app's database with login and
 * storeUploads, and optionally gives the server the download files of serveCampaign. It then runs
 * one or more actions and checks the reply lines that exec returns, which end in sOK or sNOOK. It
 * also checks the rows left in each table, the files on external storage, the alarms armed and the
 * lines the server appended to its .log files. The server logs one line for each record it accepts
 * and refuses with 401 any login not in usuarios.json.
 */
package com.tortatia.promociones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.com.tortatia.promociones.Sync;
import android.com.tortatia.promociones.objects.Campanyas;
import android.com.tortatia.promociones.objects.Fotos;
import android.com.tortatia.promociones.objects.LocPdv;
import android.com.tortatia.promociones.objects.Seguimiento;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.tortatia.promociones.example.Page;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class EchoTest extends AppHarness {

    /**
     * The folder the app's photos live in; the photo sync reads f1.jpg from here and is expected
     * to delete it.
     */
    private final File fotos = new File(Environment.getExternalStorageDirectory(), "tortatia/fotos");

    /** One record of each kind that the app uploads, as the page leaves them. */
    private void storeUploads() throws Exception {
        // Most tests never run createFolders, so the folder is made here before the file is
        // written.
        fotos.mkdirs();
        // The four bytes "foto" encode in Base64 to "Zm90bw==", which the photo upload test looks
        // for in what the server kept.
        Files.writeString(new File(fotos, "f1.jpg").toPath(), "foto");
        db.insertFoto(new Fotos(0, 7, 1, "f1.jpg", 0, "20261217", "1200", 31));
        db.insertLocpdv(new LocPdv(1, 31, "40.4", "-3.7", 5.0, "gps", "20261217", "1201"));
        // RESPUESTAS gets its row by raw SQL, and db.close() then follows db.open() as in count.
        db.open().execSQL("INSERT INTO RESPUESTAS (id_campanya, id_formulario, id_usuario, respuesta, estado) VALUES (?, ?, ?, ?, ?)",
                new Object[] {7, 21, 1, "si", 0});
        db.close();
        // Every upload kind now has exactly one row, so each upload test can check that its own
        // table empties while another stays at 1.
        db.insertSeguimiento(new Seguimiento(7, 1, "40.4", "-3.7", 5.0, "20261217", "1202", 0, "D", "gps"));
    }

    /**
     * horaIni and horaFin become user 1's first shift today at campaign 7 and point of sale 31;
     * "0000" to "2359" covers every minute of the day.
     */
    private void serveCampaign(String horaIni, String horaFin) throws Exception {
        write("campanyas.json", "[{\"CodCampanya\": 7, \"Descripcion\": \"Verano\", \"Status\": 3, \"GeoObligatorio\": \"1\", \"NuevaBD\": \"N\"}]");
        write("horarios.json", "[{\"IdUsuario\": 1, \"T1HIni\": \"" + horaIni + "\", \"T1HFin\": \"" + horaFin
                + "\", \"T2HIni\": \"\", \"T2HFin\": \"\", \"Dia\": \"" + day(0) + "\", \"CodCampanya\": 7, \"CodPdv\": 31}]");
        write("mensajes.json", "[{\"CodMensaje\": 11, \"IdUsuario\": 1, \"TextoMensaje\": \"Hola\", \"FechaInicio\": \"20260101\", \"FechaFin\": \"20991231\"}]");
        write("formularios.json", "[{\"CodFormulario\": 21, \"CodCampanya\": 7, \"IdUsuario\": 1, \"NombreFormulario\": \"Visita\", \"HTMLForm\": \"<p/>\", \"Tipo\": 1,"
                + " \"ListaValores\": [{\"CodFormulario\": 21, \"CodCuestion\": 1, \"Valor\": \"S\", \"Descripcion\": \"Si\", \"IdLista\": 1}]}]");
        write("promotores.json", "[{\"CodPdv\": 31, \"CodUsuario\": 1, \"CodCampanya\": 7, \"NombrePdv\": \"Mercado\"}]");
        // Document 41 names a file that is written below, while 42 names falta.txt, which never
        // exists, so the server answers 404 for it.
        write("documentos.json", "[{\"CodDocumento\": 41, \"CodCampanya\": 7, \"IdUsuario\": 1, \"NombreDocumento\": \"catalogo.txt\","
                + " \"Path\": \"documentos/catalogo.txt\", \"FechaArchivo\": \"20260601120000\"}, {\"CodDocumento\": 42, \"CodCampanya\": 7,"
                + " \"NombreDocumento\": \"falta.txt\", \"Path\": \"documentos/falta.txt\", \"FechaArchivo\": \"20260601120000\"}]");
        // Files.writeString does not create parent folders, so documentos is created first.
        Files.createDirectories(data.resolve("documentos"));
        write("documentos/catalogo.txt", "catalogo");
    }

    @Test
    public void createFoldersMakesTheAppFolders() throws Exception {
        page.exec("createFolders", "[]");

        for (String folder : new String[] {"tortatia", "tortatia/campanyas", "tortatia/fotos"})
            assertTrue(folder, new File(Environment.getExternalStorageDirectory(), folder).isDirectory());
    }

    @Test
    public void createDataBasesMakesTheTablesAndCloseDBEmptiesThem() throws Exception {
        page.exec("createDataBases", "[]");
        // The app's database file is STIPromociones.db.
        assertTrue(context.getDatabasePath("STIPromociones.db").exists());
        login("promotor1");
        storeUploads();

        // closeDB must leave all five tables empty, including USUARIOS.
        page.exec("closeDB", "[]");

        for (String table : new String[] {"USUARIOS", "FOTOS", "LOCPDV", "RESPUESTAS", "SEGUIMIENTO"})
            assertEquals(table, 0, count(table));
    }

    @Test
    public void getPathAndGetPLoginAnswerTheServerAndTheLogin() throws Exception {
        login("promotor1");

        // The leading digits of the reply line are stripped before comparing, so only " S01 Echo1
        // s" followed by the server url is checked.
        assertEquals(" S01 Echo1 s" + url, page.exec("getPath", "[]").get(0).replaceFirst("^\\d+", ""));
        assertTrue(page.exec("getPLogin", "[1]").get(0).contains("sPLogin={ \"Plataforma\":  \"android\" , \"Login\": \"promotor1\","));
    }

    @Test
    public void insertCoordsStoresThePositionOnlyWhenTheActiveCampaignAsksForIt() throws Exception {
        login("promotor1");
        // No campaign is stored yet, so nothing may be written.
        page.exec("insertCoords", "[]");
        assertEquals("no campaign", 0, count("LOCPDV"));

        // The twelfth argument is the value the assertion below labels geo_obligatorio; with "0"
        // no position is stored even though one is now available.
        db.insertCampanya(new Campanyas(7, "Verano", 3, "", "", "", "", "", "", "", "", "0", "", ""));
        locate(LocationManager.NETWORK_PROVIDER, 40.4168, -3.7038);
        page.exec("insertCoords", "[]");
        assertEquals("geo_obligatorio 0", 0, count("LOCPDV"));

        // With "1" a position is stored, and it must come from the network provider set above
        // because GPS is off.
        db.insertCampanya(new Campanyas(7, "Verano", 3, "", "", "", "", "", "", "", "", "1", "", ""));
        page.exec("insertCoords", "[]");
        LocPdv stored = db.getListadoLocPdv().get(0);
        assertEquals("40.4168", stored.getLatitud());
        assertEquals("-3.7038", stored.getLongitud());
        assertEquals("network", stored.getFuente());
    }

    @Test
    public void startSyncFotosServiceSendsThePhotoAndDeletesItOnceAccepted() throws Exception {
        login("promotor1");
        storeUploads();

        // exec returns the reply lines, and a single one is expected.
        List<String> received = page.exec("startSyncFotosService", "[]");

        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).endsWith("sOK"));
        // A photo is sent as its extension, '#' and the Base64 of the file: "foto" gives
        // "jpg#Zm90bw==".
        assertTrue(kept("SetFotoByUsuarioWithLogin").get(0).contains("\"Foto\":\"jpg#Zm90bw==\""));
        assertEquals(0, count("FOTOS"));
        assertFalse(new File(fotos, "f1.jpg").exists());
        // LOCPDV keeps its row, which shows this action sends photos only.
        assertEquals("only the photos", 1, count("LOCPDV"));
    }

    @Test
    public void startSyncLocPdvServiceSendsThePositionsAndDeletesThemOnceAccepted() throws Exception {
        login("promotor1");
        storeUploads();

        List<String> received = page.exec("startSyncLocPdvService", "[]");

        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).endsWith("sOK"));
        // The point of sale and the latitude both travel as JSON strings.
        assertTrue(kept("SetLocalizacionCentroTrabajoByUsuarioWithLogin").get(0).contains("\"CodPuntoVenta\":\"31\",\"Latitud\":\"40.4\""));
        assertEquals(0, count("LOCPDV"));
        assertEquals("only the positions", 1, count("RESPUESTAS"));
    }

    @Test
    public void startSyncRespuestasServiceSendsTheAnswersAndDeletesThemOnceAccepted() throws Exception {
        login("promotor1");
        storeUploads();

        // A second answer with a quote, a backslash and a newline; the server parses strictly, so
        // a badly escaped body would be refused and the row would stay.
        db.open().execSQL("INSERT INTO RESPUESTAS (id_campanya, id_formulario, id_usuario, respuesta, estado) VALUES (?, ?, ?, ?, ?)",
                new Object[] {7, 21, 1, "dijo \"no\" \\\nfin", 0});
        db.close();

        List<String> received = page.exec("startSyncRespuestasService", "[]");

        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).endsWith("sOK"));
        // The row added here is expected first and the one from storeUploads second; the escaped
        // text must read dijo \"no\" \\\nfin in the JSON.
        assertTrue(kept("SetRespuestaByUsuario").get(0).contains("\"Respuestas\":\"dijo \\\"no\\\" \\\\\\nfin\""));
        assertTrue(kept("SetRespuestaByUsuario").get(1).contains("\"Respuestas\":\"si\""));
        assertEquals(0, count("RESPUESTAS"));
        assertEquals("only the answers", 1, count("FOTOS"));
    }

    @Test
    public void syncSendsEverythingThenDownloadsTheCampaigns() throws Exception {
        login("promotor1");
        storeUploads();
        // This shift covers the whole day, so GeoService has a point to send during this sync.
        serveCampaign("0000", "2359");
        // GPS is the provider here, so the tracked point is expected to carry Fuente gps.
        locate(LocationManager.GPS_PROVIDER, 40.4168, -3.7038);
        // createFolders makes tortatia/campanyas, under which the document download is saved in
        // the campaign's own folder.
        page.exec("createFolders", "[]");

        List<String> received = page.exec("sync", "[]");

        assertEquals(1, received.size());
        assertTrue(received.get(0), received.get(0).endsWith("sOK"));
        for (String table : new String[] {"SEGUIMIENTO", "FOTOS", "LOCPDV", "RESPUESTAS"})
            assertEquals(table, 0, count(table));
        // One stored record of each kind gives exactly one log line each.
        assertEquals(1, kept("SetFotoByUsuarioWithLogin").size());
        assertEquals(1, kept("SetLocalizacionCentroTrabajoByUsuarioWithLogin").size());
        assertEquals(1, kept("SetRespuestaByUsuario").size());
        assertEquals("1", db.getCampanyaActiva().isGeoObligatorio());
        assertEquals(day(0), db.getListadoHorarios().get(0).getDia());
        for (String table : new String[] {"MENSAJES", "FORMULARIOS", "LISTAVALORES", "PDV", "DOCUMENTOS"})
            assertEquals(table, 1, count(table));
        assertFalse("the server has no falta.txt", new File(Environment.getExternalStorageDirectory(), "tortatia/campanyas/7/documentos/falta.txt").exists());
        // The server rewrote the relative Path to an http url on its own host; the app stores the
        // local copy's path instead.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "tortatia/campanyas/7/documentos/catalogo.txt").getPath(), db.getDocumentos().getPath());
        assertEquals("catalogo", Files.readString(new File(db.getDocumentos().getPath()).toPath()));

        // the stored point, then GeoService's on the schedule that is on now
        List<String> seguimientos = kept("SetSeguimientoByUsuarioWithLogin");
        // The first line is the SEGUIMIENTO row from storeUploads and the second is the one
        // GeoService sent.
        assertEquals(2, seguimientos.size());
        assertTrue(seguimientos.get(1), seguimientos.get(1).contains("\"Latitud\":\"40.4168\",\"Longitud\":\"-3.7038\",\"CodUsuario\":1,\"CodCampanya\":7,\"Tipo\":\"D\",\"Fuente\":\"gps\""));
    }

    @Test
    public void syncWithoutNetworkKeepsWhatTheLastSyncDownloadedAndItsAlarms() throws Exception {
        login("promotor1");
        serveCampaign("0900", "1400");
        page.exec("createFolders", "[]");
        // This first sync, with the network up, downloads campaign 7 and its data; the alarms
        // counted next are what it armed.
        page.exec("sync", "[]");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        int armed = alarms.getScheduledAlarms().size();

        // -1 stands for no network, as in withoutWifi3GOr4GNothingIsSent.
        Page.setNetwork(-1);
        page.exec("sync", "[]");

        assertEquals(7, db.getCampanyaActiva().getCodCampanya());
        for (String table : new String[] {"HORARIOS", "FORMULARIOS", "LISTAVALORES", "PDV", "DOCUMENTOS"})
            assertEquals(table, 1, count(table));
        // The offline sync must neither arm new alarms nor cancel the old ones.
        assertEquals(armed, alarms.getScheduledAlarms().size());
    }

    @Test
    public void aVersion5DatabaseIsUpgradedStepByStepSoThatSyncWorks() throws Exception {
        // A version 5 database is built by hand before the app touches the file.
        File path = context.getDatabasePath("STIPromociones.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // The current schema is created first, and then only the tables that differ in version 5
        // are replaced.
        db.createTables(old);
        // version 5: no LISTAVALORES, and RESPUESTAS and CAMPANYAS without the columns of versions 6 to 10
        old.execSQL("DROP TABLE LISTAVALORES");
        old.execSQL("DROP TABLE RESPUESTAS");
        old.execSQL("CREATE TABLE RESPUESTAS (id_respuesta INTEGER PRIMARY KEY AUTOINCREMENT, id_campanya, id_formulario, id_usuario, respuesta, estado, latitud, longitud, fecha, hora, id_pdv)");
        old.execSQL("DROP TABLE CAMPANYAS");
        old.execSQL("CREATE TABLE CAMPANYAS (id_campanya INTEGER PRIMARY KEY AUTOINCREMENT , codigo UNIQUE, nombre, estado, html_info, fini_activacion,"
                + " ffin_activacion, fini_visualizacion, ffin_visualizacion, logo_base64, color, color_fondo, geo_obligatorio)");
        old.execSQL("INSERT INTO RESPUESTAS (id_campanya, id_formulario, id_usuario, respuesta, estado) VALUES (7, 21, 1, 'si', 0)");
        // The stored version is 5, so when the app next opens the file it must bring the old
        // tables up to date before sync can use them.
        old.setVersion(5);
        old.close();
        // login runs only after the old file is closed, and uses USUARIOS, which createTables
        // already made.
        login("promotor1");
        serveCampaign("0900", "1400");

        page.exec("sync", "[]");

        // The answer stored in the old RESPUESTAS table still reaches the server.
        assertEquals(1, kept("SetRespuestaByUsuario").size());
        assertEquals(0, count("RESPUESTAS"));
        assertEquals(7, db.getCampanyaActiva().getCodCampanya());
        assertEquals(1, count("LISTAVALORES"));
    }

    @Test
    public void syncAnswersNookWhenTheAppVersionIsNoLongerServed() throws Exception {
        login("promotor1");
        serveCampaign("0900", "1400");
        // The server compares dotted numbers part by part, so an app version such as 4.6 is
        // refused with 505 because 6 is below 7; this test expects the app's version to be below
        // 4.7.
        write("min_version.txt", "4.7");

        List<String> received = page.exec("sync", "[]");

        assertTrue(received.get(0), received.get(0).endsWith("sNOOK"));
        // A refused sync must download nothing.
        assertEquals(0, count("CAMPANYAS"));
    }

    @Test
    public void operacionDDeletesWhatTheDownloadStored() throws Exception {
        login("promotor1");
        serveCampaign("0900", "1400");
        // The third record deletes point of sale 31, so only 32 remains.
        write("promotores.json", "[{\"CodPdv\": 31, \"CodCampanya\": 7, \"NombrePdv\": \"A\"}, {\"CodPdv\": 32, \"CodCampanya\": 7, \"NombrePdv\": \"B\"},"
                + " {\"CodPdv\": 31, \"Operacion\": \"D\"}]");
        // Deleting form 21 must also remove the value list that came with it.
        write("formularios.json", "[{\"CodFormulario\": 21, \"CodCampanya\": 7, \"Tipo\": 1, \"ListaValores\": [{\"CodFormulario\": 21, \"IdLista\": 1}]},"
                + " {\"CodFormulario\": 21, \"Operacion\": \"D\", \"ListaValores\": []}]");

        page.exec("sync", "[]");

        assertEquals(1, count("PDV"));
        assertEquals(0, count("FORMULARIOS"));
        assertEquals(0, count("LISTAVALORES"));
    }

    @Test
    public void whatTheServerRefusesStaysStored() throws Exception {
        // "intruso" is not in usuarios.json, so the server answers 401 to every call.
        login("intruso");
        storeUploads();

        page.exec("startSyncLocPdvService", "[]");
        // The refused position stays stored.
        assertEquals(1, count("LOCPDV"));

        List<String> received = page.exec("sync", "[]");

        assertTrue(received.get(0), received.get(0).endsWith("sNOOK"));
        for (String table : new String[] {"SEGUIMIENTO", "FOTOS", "RESPUESTAS"})
            assertEquals(table, 1, count(table));
        // The photo file stays on disk as well as its row.
        assertTrue(new File(fotos, "f1.jpg").exists());
    }

    @Test
    public void withoutWifi3GOr4GNothingIsSent() throws Exception {
        login("promotor1");
        storeUploads();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        Page.setNetwork(-1);
        page.exec("startSyncFotosService", "[]");
        assertEquals("no network", 1, count("FOTOS"));

        // Mobile data on EDGE is 2G, so still nothing may be sent.
        Page.setNetwork(ConnectivityManager.TYPE_MOBILE);
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        page.exec("startSyncFotosService", "[]");
        assertEquals("2G", 1, count("FOTOS"));

        // Only after the switch to LTE is the photo sent and its row deleted.
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        page.exec("startSyncFotosService", "[]");
        assertEquals("4G", 0, count("FOTOS"));
    }

    @Test
    public void startSyncServiceArmsThePeriodicSyncOnceAndItSyncsWhenItFires() throws Exception {
        login("promotor1");
        serveCampaign("0900", "1400");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

        page.exec("startSyncService", "[]");
        // Called twice on purpose: the second call must not add a second alarm.
        page.exec("startSyncService", "[]");

        assertEquals(1, alarms.getScheduledAlarms().size());
        // 60 * 60_000 ms is one hour.
        assertEquals(60 * 60_000L, alarms.getScheduledAlarms().get(0).getIntervalMs());

        alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
        // Page.settle lets the work the alarm started finish before the campaign is checked.
        Page.settle();
        assertEquals(7, db.getCampanyaActiva().getCodCampanya());
    }

    @Test
    public void usuariosTaskRefreshesTheUserAndConfirmacionTaskConfirms() throws Exception {
        login("promotor1");

        // The refreshed user must take the server's password "nueva" in place of the "tortatia"
        // stored by login.
        new Sync.UsuariosTask(context).execute();
        // A GET to a Set method is logged by the server as the request path, a space and the login
        // JSON, which the regular expression below matches.
        new Sync.ConfirmacionTask(context, 5).execute("SrvSyncEnvios.svc/");
        Page.settle();

        assertEquals("nueva", db.getUsuario().getPassword());
        assertTrue(kept("SetEnvioRealizadoWithLogin").get(0).matches("/api/SrvSyncEnvios.svc/SetEnvioRealizadoWithLogin .*\"Login\":\"promotor1\".*"));
    }
}
