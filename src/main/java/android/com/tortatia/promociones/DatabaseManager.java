/*
 * Stores the promotions app's local data in one SQLite database and offers create, migrate,
 * insert, query and delete operations per table. getInstance hands out one shared manager, and the
 * static db handle is shared by every method. Most data methods call open() first, which fetches
 * the handle only when the use counter goes from zero to one, and call close() after their work.
 * Query methods read cursor columns by position and pass them to the constructors in the objects
 * package, so the column order in createTables and onUpgrade must match those indices.
 * insertHorario also schedules alarms through AlarmBefore and Alarm for shifts on today or later.
 */
package android.com.tortatia.promociones;

import android.com.tortatia.promociones.objects.Campanyas;
import android.com.tortatia.promociones.objects.Documentos;
import android.com.tortatia.promociones.objects.Errores;
import android.com.tortatia.promociones.objects.Formularios;
import android.com.tortatia.promociones.objects.Fotos;
import android.com.tortatia.promociones.objects.Horarios;
import android.com.tortatia.promociones.objects.ListaValores;
import android.com.tortatia.promociones.objects.LocPdv;
import android.com.tortatia.promociones.objects.Mensajes;
import android.com.tortatia.promociones.objects.Pdv;
import android.com.tortatia.promociones.objects.RespuestasF;
import android.com.tortatia.promociones.objects.Seguimiento;
import android.com.tortatia.promociones.objects.Usuarios;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DatabaseManager {

    /**
     * File name handed to the helper; the platform creates the database under this name in the
     * app's private storage.
     */
    private static final String DATABASE_NAME = "STIPromociones.db";
    /**
     * Raising this number makes the helper call onUpgrade on existing installs with the old
     * number. The versionAnterior checks in onUpgrade compare against the stored value, so a new
     * migration step needs both a bump here and a new block there.
     */
    private static final int DATABASE_VERSION = 10;
    /**
     * Static, yet replaced each time the constructor runs; getInstance keeps that to a single
     * construction as long as callers go through it.
     */
    private static DDBBSQLiteHelper openHelper;
    private static DatabaseManager instance;
    /**
     * Shared handle used by every data method. It stays null until the first open(), so
     * beginTransaction and the other wrappers must not run before open().
     */
    private static SQLiteDatabase db;
    /**
     * Counts open() calls not yet balanced by close() or closeDB(). The handle is fetched again
     * only on the step from zero to one.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();
    private Context context;
    /**
     * The write lock is held only while open() fetches the handle from the helper.
     */
    private final ReentrantReadWriteLock rwl = new ReentrantReadWriteLock();
    private final Lock w = rwl.writeLock();

    /**
     * Builds the helper only; SQLiteOpenHelper does not open or create the file until
     * getWritableDatabase is called.
     */
    public DatabaseManager(Context context) {
        this.context = context;
        openHelper = new DDBBSQLiteHelper(this.context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /***Funciones para gestionar transacciones**/
    public synchronized SQLiteDatabase open() {
        // Only the caller that takes the counter from zero to one fetches the handle. For example,
        // a first open() moves 0 to 1 and fetches it, and a nested open() moves 1 to 2 and returns
        // the same db untouched.
        if (mOpenCounter.incrementAndGet() == 1) {
            w.lock();

            try {
                // && binds tighter than ||, so the handle is fetched when db is null, or when no
                // thread currently holds its lock. getWritableDatabase returns the helper's cached
                // database while it is still open.
                if (db == null || !db.isDbLockedByCurrentThread() && !db.isDbLockedByOtherThreads()) {
                    db = openHelper.getWritableDatabase();
                }
            } finally {
                w.unlock();
            }
        }
        // Returned even when this call did not fetch it, so nested callers share one handle.
        return db;
    }

    /**
     * Only lowers the counter and leaves the database open. A later open() that reaches one calls
     * getWritableDatabase again, which returns the still-open cached database.
     */
    public synchronized void close() {
        if (mOpenCounter.decrementAndGet() == 0) {

        }
    }

    /**
     * Pair each open() with exactly one of close() or closeDB(). This variant closes the shared
     * handle when the count reaches zero, and the next open() then reopens it through the helper.
     */
    public synchronized void closeDB() {
        if (mOpenCounter.decrementAndGet() == 0) {
            db.close();
        }
    }

    /**
     * While a caller holds its own open(), the counter stays above zero. Data methods called
     * inside the transaction then keep using the same handle.
     */
    public synchronized void beginTransaction() {
        db.beginTransaction();
    }

    /**
     * Without a prior setTransactionSuccessful, SQLite rolls back every change made since
     * beginTransaction.
     */
    public synchronized void endTransaction() {
        db.endTransaction();
    }

    public synchronized void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }
    /**fin functiones transacciones**/

    /**funciones de vaciado de tablas**/
    public void clearDB() {
        // Goes straight to the helper rather than open(), so the counter and the static handle are
        // not touched. It empties every row of all thirteen tables that createTables defines and
        // keeps the schema.
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.delete("USUARIOS", null, null);
        db.delete("HORARIOS", null, null);
        db.delete("CAMPANYAS", null, null);
        db.delete("MENSAJES", null, null);
        db.delete("DOCUMENTOS", null, null);
        db.delete("FOTOS", null, null);
        db.delete("FORMULARIOS", null, null);
        db.delete("SEGUIMIENTO", null, null);
        db.delete("RESPUESTAS", null, null);
        db.delete("PDV", null, null);
        db.delete("LOCPDV", null, null);
        db.delete("LISTAVALORES", null, null);
        db.delete("ERRORES", null, null);
    }

    /**
     * Empties eight tables holding campaign data and leaves USUARIOS, FOTOS, SEGUIMIENTO,
     * RESPUESTAS and ERRORES, the user and captured records, untouched.
     */
    public void clearNuevaDB() {
        SQLiteDatabase db = openHelper.getWritableDatabase();
        db.delete("HORARIOS", null, null);
        db.delete("CAMPANYAS", null, null);
        db.delete("MENSAJES", null, null);
        db.delete("DOCUMENTOS", null, null);
        db.delete("FORMULARIOS", null, null);
        db.delete("PDV", null, null);
        db.delete("LOCPDV", null, null);
        db.delete("LISTAVALORES", null, null);
        System.out.println("ha borrado las tablas");
    }

    /***FIN Funciones vaciado de tablas***/

    /**instancia unica del gestor de base de datos**/
    public static synchronized DatabaseManager getInstance(Context context) {
        // The first context passed in is kept for the manager's whole lifetime, including alarm
        // scheduling in insertHorario. Contexts passed on later calls are ignored.
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    /***Funcion que crea todas las tablas necesarias***/
    public void createTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS USUARIOS");
        // The untyped primary key is not a rowid alias. replace in insertUsuario therefore
        // overwrites by matching id_usuario.
        db.execSQL("CREATE TABLE IF NOT EXISTS USUARIOS (id_usuario PRIMARY KEY, nombre, password)");

        db.execSQL("DROP TABLE IF EXISTS HORARIOS");
        db.execSQL("CREATE TABLE IF NOT EXISTS HORARIOS (id_horario INTEGER PRIMARY KEY AUTOINCREMENT, id_usuario, t1_hini, t1_hfin, t2_hini, t2_hfin, fecha, id_campanya, id_pdv)");

        db.execSQL("DROP TABLE IF EXISTS MENSAJES");
        db.execSQL("CREATE TABLE IF NOT EXISTS MENSAJES (id_mensaje INTEGER PRIMARY KEY AUTOINCREMENT , id_usuario, id_campanya, texto, fecha_ini, fecha_fin)");

        db.execSQL("DROP TABLE IF EXISTS CAMPANYAS");
        // codigo is UNIQUE as well as id_campanya being the key, so a replace removes any row that
        // clashes on either. insertCampanya writes the same code into both columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS CAMPANYAS (id_campanya INTEGER PRIMARY KEY AUTOINCREMENT , codigo UNIQUE, nombre, estado, html_info, fini_activacion, ffin_activacion, fini_visualizacion, ffin_visualizacion, logo_base64, color, color_fondo, geo_obligatorio, ruta, cod_cliente)");

        db.execSQL("DROP TABLE IF EXISTS DOCUMENTOS");
        db.execSQL("CREATE TABLE IF NOT EXISTS DOCUMENTOS (id_documento INTEGER PRIMARY KEY AUTOINCREMENT , id_campanya, id_usuario, nombre, path)");

        db.execSQL("DROP TABLE IF EXISTS FORMULARIOS");
        db.execSQL("CREATE TABLE IF NOT EXISTS FORMULARIOS (id_formulario INTEGER PRIMARY KEY AUTOINCREMENT , id_campanya, id_usuario, nombre, html, tipo)");

        db.execSQL("DROP TABLE IF EXISTS FOTOS");
        db.execSQL("CREATE TABLE IF NOT EXISTS FOTOS (id_foto INTEGER PRIMARY KEY AUTOINCREMENT , id_campanya, id_usuario, path_foto, estado, fecha, hora, id_pdv)");

        db.execSQL("DROP TABLE IF EXISTS SEGUIMIENTO");
        db.execSQL("CREATE TABLE IF NOT EXISTS SEGUIMIENTO (id_seguimiento INTEGER PRIMARY KEY AUTOINCREMENT , id_campanya, id_usuario, latitud, longitud, precision, fecha, hora, estado, tipo, fuente)");

        db.execSQL("DROP TABLE IF EXISTS RESPUESTAS");
        // Sixteen columns in this order, which are read as indices 0 to 15 by
        // getListadoRespuestas.
        db.execSQL("CREATE TABLE IF NOT EXISTS RESPUESTAS (id_respuesta INTEGER PRIMARY KEY AUTOINCREMENT, id_campanya, id_formulario, id_usuario, respuesta, estado, latitud, longitud, fecha, hora, id_pdv, respuestas_hash, idRespuestaBO,info_respuestas,conexion,horaRealRespuesta)");

        db.execSQL("DROP TABLE IF EXISTS PDV");
        // Plain INTEGER PRIMARY KEY with no AUTOINCREMENT; ids come from the caller through
        // insertPdv.
        db.execSQL("CREATE TABLE IF NOT EXISTS PDV ( id_pdv INTEGER PRIMARY KEY, id_usuario, id_campanya, nombre_pdv )");

        db.execSQL("DROP TABLE IF EXISTS LOCPDV");
        db.execSQL("CREATE TABLE IF NOT EXISTS LOCPDV ( id_locpdv INTEGER PRIMARY KEY AUTOINCREMENT, id_usuario, id_pdv, latitud, longitud, precision, fuente, fecha, hora )");

        db.execSQL("DROP TABLE IF EXISTS ERRORES");
        db.execSQL("CREATE TABLE IF NOT EXISTS ERRORES ( id_error INTEGER PRIMARY KEY AUTOINCREMENT, descripcion_error, fecha, hora )");

        db.execSQL("DROP TABLE IF EXISTS LISTAVALORES");
        // Only id_lista is unique here, and insertFormulario never writes it. Each value row it
        // writes is therefore added rather than replaced.
        db.execSQL("CREATE TABLE IF NOT EXISTS LISTAVALORES ( id_lista INTEGER PRIMARY KEY AUTOINCREMENT, codFormulario, codCuestion, valor, descripcion, codCuestionRel, codValorRel, idLista)");

    }

    /***fin Creacion de tablas***/

    /*****USUARIOS*****/

    public void insertUsuario(Usuarios user) {
        // replace performs INSERT OR REPLACE on id_usuario, so storing a user with an existing id
        // overwrites that row. The nombre column receives getCodUsuario.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_usuario", user.getIdUsuario());
        initialValues.put("nombre", user.getCodUsuario());
        initialValues.put("password", user.getPassword());
        db.replace("USUARIOS", null, initialValues);
        close();
    }

    /**
     * Sorting by id_usuario DESC makes the first row the highest id; for example, with ids 3 and 7
     * stored it returns user 7. On an empty table the cursor has no row, getInt throws, the catch
     * swallows it and null is returned.
     */
    public Usuarios getUsuario() {
        open();
        Cursor cursor = db.query("USUARIOS", null, null, null, null, null, "id_usuario DESC");
        cursor.moveToFirst();
        Usuarios usuario = null;

        try {
            usuario = new Usuarios(cursor.getInt(0), cursor.getString(1), cursor.getString(2));
        } catch (Exception e) {

        }
        cursor.close();
        close();
        return usuario;
    }

    /**
     * Returns 0 when no user is stored.
     */
    public int getUsuarioId() {
        Usuarios usuario = getUsuario();
        return usuario != null ? usuario.getIdUsuario() : 0;
    }

    /**
     * Precondition: a user row must exist, because the result of getUsuario is dereferenced
     * without a null check. The value comes from the nombre column.
     */
    public String getUsuarioEmail() {
        Usuarios usuario = getUsuario();
        return usuario.getCodUsuario();
    }

    /**
     * The id is an int concatenated into the where clause, so only numeric values reach the SQL.
     */
    public void deleteUsuario(int id) {
        open();
        db.delete("USUARIOS", "id_usuario=" + id, null);
        close();
    }
    /***fin USUARIOS***/


    /*****HORARIOS****/

    public void insertHorario(Horarios horario) {
        // The row is written first and alarms are scheduled afterwards. A date that fails to parse
        // still leaves the row stored, with no alarms set.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_horario", horario.getId_horarios());
        initialValues.put("id_usuario", horario.getIdUsuario());
        initialValues.put("t1_hini", horario.getT1HIni());
        initialValues.put("t1_hfin", horario.getT1HFin());
        initialValues.put("t2_hini", horario.getT2HIni());
        initialValues.put("t2_hfin", horario.getT2HFin());
        initialValues.put("fecha", horario.getDia());
        initialValues.put("id_campanya", horario.getCodCampanya());
        initialValues.put("id_pdv", horario.getCodPdv());
        db.replace("HORARIOS", null, initialValues);
        try {
            // Both sides are formatted as eight-digit yyyyMMdd strings, so string comparison gives
            // the same order as the calendar.
            SimpleDateFormat parser = new SimpleDateFormat("yyyyMMdd");
            String currentDate = parser.format(new Date());
            // Parsing and formatting again turns getDia into the same form as currentDate. A value
            // that SimpleDateFormat cannot parse throws ParseException and skips the whole alarm
            // block.
            String dia = parser.format(parser.parse(horario.getDia()));

            int result = dia.compareTo(currentDate); //<0 = dia es anterior a currentDate; 0 = mismo día; >0 = dia es posterior a currentDate

            // Negative means a past day, which gets no alarms; zero, meaning today, and positive
            // values both schedule them.
            if (result >= 0) {
                AlarmBefore alarmBefore = new AlarmBefore();
                Alarm alarm = new Alarm();
                // Each shift with a non-empty start gets two alarms. AlarmBefore receives only the
                // start time, and Alarm receives both the start and the end. The second shift is
                // handled the same way on its own.
                if (horario.getT1HIni() != null && !"".equals(horario.getT1HIni())) {
                    alarmBefore.SetAlarmGPS(context, horario.getDia(), horario.getT1HIni());
                    alarm.SetAlarmGPS(context, horario.getDia(), horario.getT1HIni(), horario.getT1HFin());
                }
                if (horario.getT2HIni() != null && !"".equals(horario.getT2HIni())) {
                    alarmBefore.SetAlarmGPS(context, horario.getDia(), horario.getT2HIni());
                    alarm.SetAlarmGPS(context, horario.getDia(), horario.getT2HIni(), horario.getT2HFin());
                }
            }
        } catch (ParseException e) {

        }
        close();
    }

    /**
     * Matches user, campaign, pdv and date, with the date passed as a bound argument. Only the
     * first matching row is returned, or null when none matches.
     */
    public Horarios getHorario(Horarios hor) {
        open();
        Cursor cursor = db.query("HORARIOS", null, "id_usuario=" + hor.getIdUsuario() + " AND id_campanya=" + hor.getCodCampanya() + " AND fecha=? AND id_pdv=" + hor.getCodPdv(), new String[]{String.valueOf(hor.getDia())}, null, null, null);
        Horarios horario = null;

        if (cursor.moveToFirst()) {
            // Reading starts at index 1, so id_horario at index 0 is not passed to the object.
            // Indices 7 and 8 are id_campanya and id_pdv, read as ints.
            horario = new Horarios(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        close();
        return horario;
    }

    /**
     * Returns every row ordered by fecha ascending; for yyyyMMdd values that is earliest first. An
     * empty table gives an empty list, never null.
     */
    public ArrayList<Horarios> getListadoHorarios() {
        open();
        ArrayList<Horarios> list = new ArrayList<Horarios>();
        Cursor cursor = db.query("HORARIOS", null, null, null, null, null, "fecha ASC");
        if (cursor.moveToFirst()) {
            do {
                Horarios horario = new Horarios(cursor.getInt(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7), cursor.getInt(8));
                list.add(horario);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        close();
        return list;
    }

    /**
     * Removes all rows for that user, campaign and date, whatever their id_pdv.
     */
    public void deleteHorario(int id_usuario, int id_campanya, String date, int idbo) {
        open();
        db.delete("HORARIOS", "id_usuario=" + id_usuario + " AND id_campanya=" + id_campanya + " AND fecha=?", new String[]{String.valueOf(date)});
        close();
    }
    /***fin HORARIOS***/


    /*****MENSAJES****/

    public void insertMensaje(Mensajes mensaje) {
        // replace on id_mensaje overwrites a message with the same code. id_campanya is not
        // written by this method.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_mensaje", mensaje.getCodMensaje());
        initialValues.put("id_usuario", mensaje.getIdUsuario());
        initialValues.put("texto", mensaje.getTextoMensaje());
        initialValues.put("fecha_ini", mensaje.getFechaInicio());
        initialValues.put("fecha_fin", mensaje.getFechaFin());
        db.replace("MENSAJES", null, initialValues);
        close();
    }


    /**
     * Today is formatted as yyyyMMdd and passed as a bound string. Rows whose fecha_fin compares
     * lower under SQLite's rules are deleted.
     */
    public void deleteMensajesPasados() {
        open();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        int date = Integer.parseInt(sdf.format(Calendar.getInstance().getTime()));

        db.delete("MENSAJES", "fecha_fin<?", new String[]{Long.toString(date)});
        close();
    }

    /***fin MENSAJES***/


    /*****CAMPANYAS****/

    public void insertCampanya(Campanyas campanya) {
        // The campaign code fills both id_campanya and codigo, so a repeated code replaces the
        // earlier row instead of adding a second one.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_campanya", campanya.getCodCampanya());
        initialValues.put("codigo", campanya.getCodCampanya());
        initialValues.put("nombre", campanya.getDescripcion());
        initialValues.put("estado", campanya.getStatus());
        initialValues.put("html_info", campanya.getHTMLInfo());
        initialValues.put("fini_activacion", campanya.getFIniActivacion());
        initialValues.put("ffin_activacion", campanya.getFFinActivacion());
        initialValues.put("fini_visualizacion", campanya.getFIniVisualizacion());
        initialValues.put("ffin_visualizacion", campanya.getFFinVisualizacion());
        initialValues.put("logo_base64", campanya.getLogoBase64());
        initialValues.put("color", campanya.getColor());
        initialValues.put("color_fondo", campanya.getColorFondo());
        initialValues.put("geo_obligatorio", campanya.isGeoObligatorio());
        initialValues.put("ruta", campanya.getRuta());
        initialValues.put("cod_cliente", campanya.getCodCliente());
        db.replace("CAMPANYAS", null, initialValues);
        close();
    }

    /**
     * Takes the first row with estado 3 in whatever order SQLite returns it, or null when none
     * exists (the cursor exception is caught). Index 0 is skipped; the constructor starts at
     * codigo, and estado at index 3 is read as an int.
     */
    public Campanyas getCampanyaActiva() {
        open();
        Cursor cursor = db.query("CAMPANYAS", null, "estado=3", null, null, null, null);
        cursor.moveToFirst();
        Campanyas campanya = null;
        try {

            campanya = new Campanyas(cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14));

        } catch (Exception e) {

        }
        cursor.close();
        close();
        return campanya;
    }

    /**
     * Looks up by codigo, using the same column mapping and null-on-missing behaviour as
     * getCampanyaActiva.
     */
    public Campanyas getCampanya(int id) {
        open();
        Cursor cursor = db.query("CAMPANYAS", null, "codigo=?", new String[]{Long.toString(id)}, null, null, null);
        cursor.moveToFirst();
        Campanyas campanya = null;

        try {
            campanya = new Campanyas(cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getString(11), cursor.getString(12), cursor.getString(13), cursor.getString(14));
        } catch (Exception e) {

        }
        cursor.close();
        close();
        return campanya;
    }

    /**
     * Removes a campaign, its dependent rows and its document files. Campaign, message, document,
     * schedule and pdv rows go first, then files, then form value rows and forms.
     */
    public void deleteAllTablesCampanya(int id) {
        open();
        db.delete("CAMPANYAS", "codigo=" + id, null);
        db.delete("MENSAJES", "id_campanya=" + id, null);
        db.delete("DOCUMENTOS", "id_campanya=" + id, null);
        db.delete("HORARIOS", "id_campanya=" + id, null);
        db.delete("PDV", "id_campanya=" + id, null);

        try {
            // The files are deleted first because File.delete only removes a directory once it is
            // empty. If the folder is missing, listFiles returns null and the loop throws; the
            // catch then skips the remaining folder deletes, and the database deletes after the
            // block still run.
            File folder = new File(Environment.getExternalStorageDirectory() + "/tortatia/campanyas/" + id + "/documentos");
            File[] files = folder.listFiles();
            for (File f : files) {
                f.delete();
            }

            //Borramos todos los archivos asi que podemos borrar la carpeta tranquilamente
            folder.delete();

            //Por si acaso hubiera informacion incluida
            File folder2 = new File(Environment.getExternalStorageDirectory() + "/tortatia/campanyas/" + id);
            folder2.delete();
        } catch (Exception e) {

        }

        // Must run before the FORMULARIOS delete, because the subquery finds the campaign's form
        // ids in that table; reversing the two would leave these value rows behind.
        db.delete("LISTAVALORES", "codFormulario IN (SELECT id_formulario FROM FORMULARIOS WHERE id_campanya=?)", new String[]{Long.toString(id)});
        db.delete("FORMULARIOS", "id_campanya=" + id, null);
        close();
    }

    /**
     * Removes only the CAMPANYAS row and leaves its messages, documents, schedules, forms and
     * files.
     */
    public void deleteCampanya(int id) {
        open();
        db.delete("CAMPANYAS", "codigo=" + id, null);
        close();
    }
    /***fin Campanyas***/


    /*****DOCUMENTOS****/

    public void insertDocumento(Documentos documento) {
        // replace on id_documento overwrites an existing document with the same code.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_documento", documento.getCodDocumento());
        initialValues.put("id_campanya", documento.getCodCampanya());
        initialValues.put("id_usuario", documento.getIdUsuario());
        initialValues.put("nombre", documento.getNombreDocumento());
        initialValues.put("path", documento.getPath());
        db.replace("DOCUMENTOS", null, initialValues);
        close();
    }

    /**
     * Returns null when no row has that id, because the cursor exception is caught.
     */
    public Documentos getDocumento(int id) {
        open();
        Cursor cursor = db.query("DOCUMENTOS", null, "id_documento=" + id, null, null, null, null);
        cursor.moveToFirst();
        Documentos doc = null;

        try {
            doc = new Documentos(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
        } catch (Exception e) {

        }
        cursor.close();
        close();
        return doc;
    }

    /**
     * Returns a single Documentos, the one with the highest id_documento, or null when the table
     * is empty.
     */
    public Documentos getDocumentos() {
        open();
        Cursor cursor = db.query("DOCUMENTOS", null, null, null, null, null, "id_documento DESC");
        cursor.moveToFirst();
        Documentos doc = null;

        try {
            doc = new Documentos(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4));
        } catch (Exception e) {

        }

        cursor.close();
        close();
        return doc;
    }

    /**
     * With a null path nothing happens, neither the file nor the row is removed. Otherwise the
     * file is deleted first; File.delete just returns false when the file is missing, and the row
     * is still removed.
     */
    public void deleteDocumento(int id, String path, int idbo) {
        if (path != null) {
            File file = new File(path);
            file.delete();

            open();
            db.delete("DOCUMENTOS", "id_documento=?", new String[]{Long.toString(id)});
            close();
        }

    }
    /***fin Documentos***/


    /*****FORMULARIOS****/

    public void insertFormulario(Formularios formulario) {
        // Writes the form and then each of its value rows in one open/close bracket.
        // getListaValores must be non-null, because size() is called on it; an empty list writes
        // only the form row.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_formulario", formulario.getCodFormulario());
        initialValues.put("id_campanya", formulario.getCodCampanya());
        initialValues.put("id_usuario", formulario.getIdUsuario());
        initialValues.put("nombre", formulario.getNombreFormulario());
        initialValues.put("html", formulario.getHTMLForm());
        initialValues.put("tipo", formulario.getTipo());
        db.replace("FORMULARIOS", null, initialValues);

        for (int i = 0; i < formulario.getListaValores().size(); i++) {
            ListaValores listaValores = formulario.getListaValores().get(i);
            ContentValues initialValuesValores = new ContentValues();
            initialValuesValores.put("codFormulario", listaValores.getCodFormulario());
            initialValuesValores.put("codCuestion", listaValores.getCodCuestion());
            initialValuesValores.put("valor", listaValores.getValor());
            initialValuesValores.put("descripcion", listaValores.getDescripcion());
            initialValuesValores.put("codCuestionRel", listaValores.getCodCuestionRel());
            initialValuesValores.put("codValorRel", listaValores.getCodValorRel());
            initialValuesValores.put("idLista", listaValores.getIdLista());

            db.replace("LISTAVALORES", null, initialValuesValores);
        }
        close();
    }

    /**
     * Returns nothing. Each form is printed to standard output, built with a null value list,
     * newest id first.
     */
    public void getListadoFormularios() {
        open();
        Cursor cursor = db.query("FORMULARIOS", null, null, null, null, null, "id_formulario DESC");
        if (cursor.moveToFirst()) {
            do {
                Formularios form = new Formularios(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getInt(5), null);
                System.out.println("formulario: " + form.getCodFormulario() + " - " + form.getCodCampanya() + " - " + form.getIdUsuario() + " - " + form.getNombreFormulario() + " - " + form.getTipo());
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        close();

    }

    /**
     * Removes the form and its value rows, matching codFormulario to the form id.
     */
    public void deleteFormulario(int id, int idbo) {
        open();
        db.delete("FORMULARIOS", "id_formulario=" + id, null);
        db.delete("LISTAVALORES", "codFormulario=" + id, null);
        close();
    }

    /***fin Formularios***/


    /*****FOTOS*****/

    public void insertFoto(Fotos foto) {
        // id_foto is left out, so AUTOINCREMENT assigns a new id and the replace always adds a
        // row. fecha, hora and id_pdv are not written here.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_campanya", foto.getCodCampanya());
        initialValues.put("id_usuario", foto.getCodUsuario());
        initialValues.put("path_foto", foto.getFoto());
        initialValues.put("estado", foto.getEstado());
        db.replace("FOTOS", null, initialValues);
        close();
    }

    /**
     * Newest first by id_foto. Indices 0 to 7 follow the FOTOS column order, with id_pdv read as
     * an int at 7.
     */
    public ArrayList<Fotos> getListadoFotos() {
        open();
        ArrayList<Fotos> list = new ArrayList<Fotos>();
        Cursor cursor = db.query("FOTOS", null, null, null, null, null, "id_foto DESC");
        if (cursor.moveToFirst()) {
            do {
                Fotos foto = new Fotos(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
                list.add(foto);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        close();
        return list;
    }

    /**
     * Deletes one photo row only; the file at path_foto is not touched.
     */
    public void deleteFoto(int id) {
        open();
        db.delete("FOTOS", "id_foto=" + id, null);
        close();
    }

    /**
     * Empties FOTOS; the AUTOINCREMENT counter keeps its last value, so new ids keep rising.
     */
    public void deleteFotosAll() {
        open();
        db.execSQL("delete from FOTOS");
        close();
    }
    /***fin FOTOS***/


    /*****SEGUIMIENTO*****/

    public void insertSeguimiento(Seguimiento seguimiento) {
        // No id is supplied, so each call adds a new row with the next AUTOINCREMENT id.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_campanya", seguimiento.getCodCampanya());
        initialValues.put("id_usuario", seguimiento.getCodUsuario());
        initialValues.put("latitud", seguimiento.getLatitud());
        initialValues.put("longitud", seguimiento.getLongitud());
        initialValues.put("precision", seguimiento.getPrecision());
        initialValues.put("fecha", seguimiento.getFecha());
        initialValues.put("hora", seguimiento.getHora());
        initialValues.put("estado", seguimiento.getEstado());
        initialValues.put("tipo", seguimiento.getTipo());
        initialValues.put("fuente", seguimiento.getFuente());
        db.replace("SEGUIMIENTO", null, initialValues);
        close();
    }

    /**
     * precision at index 5 is read as a double and estado at 8 as an int. Returns null when the id
     * is missing.
     */
    public Seguimiento getSeguimiento(int id) {
        open();
        Cursor cursor = db.query("SEGUIMIENTO", null, "id_seguimiento=?", new String[]{Long.toString(id)}, null, null, null);
        cursor.moveToFirst();
        Seguimiento seguimiento = null;
        try {
            seguimiento = new Seguimiento(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getString(10));
        } catch (Exception e) {

        }
        cursor.close();
        close();
        return seguimiento;
    }

    /**
     * Returns every tracking row, newest id first, or an empty list.
     */
    public ArrayList<Seguimiento> getListadoSeguimiento() {
        open();
        ArrayList<Seguimiento> list = new ArrayList<Seguimiento>();

        Cursor cursor = db.query("SEGUIMIENTO", null, null, null, null, null, "id_seguimiento DESC");
        if (cursor.moveToFirst()) {
            do {
                Seguimiento seguimiento = new Seguimiento(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7), cursor.getInt(8), cursor.getString(9), cursor.getString(10));
                list.add(seguimiento);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        close();
        return list;
    }

    /**
     * Removes a single tracking row by its numeric id.
     */
    public void deleteSeguimiento(int id) {
        open();
        db.delete("SEGUIMIENTO", "id_seguimiento=" + id, null);
        close();
    }

    public void deleteSeguimientoAll() {
        open();
        db.execSQL("delete from SEGUIMIENTO");
        close();
    }
    /***fin Seguimiento***/

    /*****RESPUESTAS*****/

    public ArrayList<RespuestasF> getListadoRespuestas() {
        // Reads sixteen positional columns, newest id first. Indices 0 to 3 and 5, 10 and 12 are
        // read as ints, the rest as strings.
        open();
        ArrayList<RespuestasF> list = new ArrayList<RespuestasF>();
        Cursor cursor = db.query("RESPUESTAS", null, null, null, null, null, "id_respuesta DESC");
        if (cursor.moveToFirst()) {
            do {
                RespuestasF respuesta = new RespuestasF(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getInt(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getInt(10), cursor.getString(11), cursor.getInt(12), cursor.getString(13), cursor.getString(14), cursor.getString(15));
                list.add(respuesta);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        close();
        return list;
    }

    /**
     * Deletes one answer row by id; other tables are left as they are.
     */
    public void deleteRespuesta(int id) {
        open();
        db.delete("RESPUESTAS", "id_respuesta=" + id, null);
        close();
    }


    /**
     * Empties RESPUESTAS in a single statement.
     */
    public void deleteRespuestasAll() {
        open();
        db.execSQL("delete from RESPUESTAS");
        close();
    }
    /***fin Respuestas***/


    /*****PDV*****/
    public void deletePdVAll() {
        // Empties the PDV table; schedules and locations that refer to these ids stay.
        open();
        db.execSQL("delete from PDV");
        close();
    }

    /**
     * id_pdv is the table key, so at most one row is removed.
     */
    public void deletePdV(int id) {
        open();
        db.delete("PDV", "id_pdv=" + id, null);
        close();
    }

    /**
     * id_pdv is the table key, so replace overwrites a pdv with the same code.
     */
    public void insertPdv(Pdv pdv) {
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_pdv", pdv.getCodPdv());
        initialValues.put("id_usuario", pdv.getCodUsuario());
        initialValues.put("id_campanya", pdv.getCodCampanya());
        initialValues.put("nombre_pdv", pdv.getNombrePdv());
        db.replace("PDV", null, initialValues);
        close();
    }

    /***fin PDV***/

    /*****LOCPDV*****/

    public void insertLocpdv(LocPdv locpdv) {
        // No id_locpdv is put, so every call adds a new location row.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_usuario", locpdv.getCodUsuario());
        initialValues.put("latitud", locpdv.getLatitud());
        initialValues.put("longitud", locpdv.getLongitud());
        initialValues.put("precision", locpdv.getPrecision());
        initialValues.put("fecha", locpdv.getFecha());
        initialValues.put("hora", locpdv.getHora());
        initialValues.put("id_pdv", locpdv.getCodPuntoVenta());
        initialValues.put("fuente", locpdv.getFuente());
        db.replace("LOCPDV", null, initialValues);
        System.out.println("Inseerción correcta");
        close();
    }

    /**
     * Index 5 (precision) is read as a double; rows come newest first by id_locpdv.
     */
    public ArrayList<LocPdv> getListadoLocPdv() {
        open();
        ArrayList<LocPdv> list = new ArrayList<LocPdv>();

        Cursor cursor = db.query("LOCPDV", null, null, null, null, null, "id_locpdv DESC");
        if (cursor.moveToFirst()) {
            do {
                LocPdv locPdv = new LocPdv(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2), cursor.getString(3), cursor.getString(4), cursor.getDouble(5), cursor.getString(6), cursor.getString(7), cursor.getString(8));
                list.add(locPdv);
            } while (cursor.moveToNext());
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        close();
        return list;
    }

    /**
     * Empties LOCPDV in a single statement.
     */
    public void deleteLocPdvAll() {
        open();
        db.execSQL("delete from LOCPDV");
        close();
    }

    /**
     * Removes one location row by its id.
     */
    public void deleteLocPdv(int id) {
        open();
        db.delete("LOCPDV", "id_locpdv=" + id, null);
        close();
    }

    /***fin LocPDV***/

    /*****ERRORES*****/

    public void insertError(Errores error) {
        // replace on id_error overwrites an error with the same code. If getCodError is null,
        // AUTOINCREMENT assigns the id.
        open();
        ContentValues initialValues = new ContentValues();
        initialValues.put("id_error", error.getCodError());
        initialValues.put("descripcion_error", error.getDescripcionError());
        initialValues.put("fecha", error.getFecha());
        initialValues.put("hora", error.getHora());
        db.replace("ERRORES", null, initialValues);
        System.out.println("Inserción correcta");
        close();
    }

    /**
     * Empties ERRORES, despite the LocErrores in its name.
     */
    public void deleteLocErroresAll() {
        open();
        db.execSQL("delete from ERRORES");
        close();
    }

    /***fin Errores ***/

    //Clase auxiliar SQLiteOpenHelper
    private class DDBBSQLiteHelper extends SQLiteOpenHelper {
        public DDBBSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
            System.out.println("entra upgrade");
            // SQLiteOpenHelper only calls onUpgrade when the new version is higher, so this holds
            // whenever the method runs.
            if (versionNueva > versionAnterior) {
                try {
                    db.execSQL("ALTER TABLE FOTOS ADD COLUMN id_pdv INTEGER DEFAULT 0");
                } catch (SQLException e) {
                    Log.i("ADD COLUMN id_pdv", "Week already exists");
                }

                try {
                    db.execSQL("ALTER TABLE RESPUESTAS ADD COLUMN id_pdv INTEGER DEFAULT 0");
                } catch (SQLException e) {
                    Log.i("ADD COLUMN id_pdv", "Week already exists");
                }

                // Runs on every upgrade whatever the old version, so all PDV rows are discarded
                // each time.
                db.execSQL("DROP TABLE IF EXISTS PDV");
                db.execSQL("CREATE TABLE IF NOT EXISTS PDV ( id_pdv INTEGER PRIMARY KEY, id_usuario, id_campanya, nombre_pdv )");

                if (versionAnterior < 4) {
                    try {
                        db.execSQL("ALTER TABLE CAMPANYAS ADD COLUMN geo_obligatorio");
                    } catch (SQLException e) {
                        Log.i("ADD COLUMN id_pdv", "Week already exists");
                    }
                }

                // Without braces only the DROP depends on the version. The CREATE after it runs on
                // every upgrade and changes nothing when the table already exists.
                if (versionAnterior < 5)
                    db.execSQL("DROP TABLE IF EXISTS LOCPDV");
                db.execSQL("CREATE TABLE IF NOT EXISTS LOCPDV ( id_locpdv INTEGER PRIMARY KEY AUTOINCREMENT, id_usuario, id_pdv, latitud, longitud, precision, fuente, fecha, hora )");

                if (versionAnterior < 5)
                    db.execSQL("DROP TABLE IF EXISTS ERRORES");
                db.execSQL("CREATE TABLE IF NOT EXISTS ERRORES ( id_error INTEGER PRIMARY KEY AUTOINCREMENT, descripcion_error, fecha, hora )");

                if (versionAnterior < 5) {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS HORARIOS");
                        db.execSQL("CREATE TABLE IF NOT EXISTS HORARIOS (id_horario INTEGER PRIMARY KEY AUTOINCREMENT, id_usuario, t1_hini, t1_hfin, t2_hini, t2_hfin, fecha, id_campanya, id_pdv)");
                    } catch (SQLException e) {
                        Log.i("CREATE TABLE HORARIOS", "Week already exists");
                    }
                }

                if (versionAnterior < 6) {
                    try {
                        // Both ALTERs share one try. If respuestas_hash already exists, the error
                        // skips the idRespuestaBO ALTER too.
                        db.execSQL("ALTER TABLE RESPUESTAS ADD COLUMN respuestas_hash");
                        db.execSQL("ALTER TABLE RESPUESTAS ADD COLUMN idRespuestaBO");
                        Log.i("ALTER TABLE RESPUESTAS", "Week already exists (respuestas_hash)");
                    } catch (SQLException e) {
                        Log.i("ALTER TABLE RESPUESTAS", "Week already exists (respuestas_hash)");
                    }
                }

                if (versionAnterior < 7) {
                    try {
                        db.execSQL("ALTER TABLE RESPUESTAS ADD COLUMN info_respuestas");
                        Log.i("ALTER TABLE RESPUESTAS", "Week already exists (info_respuestas)");
                    } catch (SQLException e) {
                        Log.i("ALTER TABLE RESPUESTAS", "Week already exists (info_respuestas)");
                    }
                }

                if (versionAnterior < 8) {
                    // The recreated table has no idLista column. The < 10 block adds it, so a
                    // database older than 8 ends up with it in the same upgrade.
                    db.execSQL("DROP TABLE IF EXISTS LISTAVALORES");
                    db.execSQL("CREATE TABLE IF NOT EXISTS LISTAVALORES ( id_lista INTEGER PRIMARY KEY AUTOINCREMENT, codFormulario, codCuestion, valor, descripcion, codCuestionRel, codValorRel)");

                    try {
                        db.execSQL("ALTER TABLE CAMPANYAS ADD COLUMN ruta");
                    } catch (SQLException e) {
                        Log.i("ADD COLUMN ruta", "Week already exists");
                    }
                    try {
                        db.execSQL("ALTER TABLE CAMPANYAS ADD COLUMN cod_cliente");
                    } catch (SQLException e) {
                        Log.i("ADD COLUMN cod_cliente", "Week already exists");
                    }
                }


                if (versionAnterior < 10) {
                    try {
                        db.execSQL("ALTER TABLE RESPUESTAS ADD COLUMN conexion");
                        // SQLite identifiers are case-insensitive, so this lowercase name is the
                        // same column as horaRealRespuesta in createTables. It shares a try with
                        // conexion, so it is skipped when conexion already exists.
                        db.execSQL("ALTER TABLE RESPUESTAS ADD COLUMN horarealrespuesta");
                        Log.i("ALTER TABLE RESPUESTAS", "Week already exists (respuestas_hash)");
                    } catch (SQLException e) {
                        Log.i("ALTER TABLE RESPUESTAS", "Week already exists (respuestas_hash)");
                    }
                    try {
                        db.execSQL("ALTER TABLE LISTAVALORES ADD COLUMN idLista");
                    } catch (SQLException e) {
                        Log.i("ADD COLUMN idLista", "Week already exists");
                    }
                }
            }
        }
    }
}
