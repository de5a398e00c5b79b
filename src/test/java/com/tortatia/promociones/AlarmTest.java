/*
 * Tests that a stored schedule arms both GPS alarms of each shift, that each cancelAllAlarmGPS
 * removes only its own class's alarms, and that firing them posts the position, or keeps it
 * locally when it is refused. Alarms are fired through Robolectric's ShadowAlarmManager, and
 * Page.settle runs the resulting background sends before anything is checked.
 */
package com.tortatia.promociones;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.com.tortatia.promociones.Alarm;
import android.com.tortatia.promociones.AlarmBefore;
import android.com.tortatia.promociones.objects.Horarios;
import android.content.Context;
import android.location.LocationManager;

import com.tortatia.promociones.example.Page;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;

public class AlarmTest extends AppHarness {

    private ShadowAlarmManager alarms;

    @Before
    public void stores() {
        login("promotor1");
        // The shadow of the app's AlarmManager, read after schedules are inserted to see what was
        // armed.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Returns the first scheduled alarm whose saved intent targets receiver, or null when none
     * does.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName()))
                return alarm;
        return null;
    }

    private static long at(String dia, String hora) throws Exception {
        return new SimpleDateFormat("yyyyMMddHHmm").parse(dia + hora).getTime();
    }

    @Test
    public void aStoredScheduleArmsBothAlarmsOfEachShiftAndCancelAllAlarmGPSRemovesThem() throws Exception {
        db.insertHorario(new Horarios(1, "", "", "", "", day(-1), 7, 31));
        assertEquals("a past day arms nothing", 0, alarms.getScheduledAlarms().size());

        db.insertHorario(new Horarios(1, "0900", "1400", "1600", "2000", day(1), 7, 31));

        // Two alarms for each shift of day(1), whose shifts start at 0900 and 1600: one
        // AlarmBefore and one Alarm.
        assertEquals(4, alarms.getScheduledAlarms().size());
        // Before-alarms come at the start minus 30 minutes and shift alarms at the start,
        // alternating in that order.
        long[] expected = {at(day(1), "0830"), at(day(1), "0900"), at(day(1), "1530"), at(day(1), "1600")};
        for (int i = 0; i < 4; i++) {
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(i);
            assertEquals(expected[i], alarm.getTriggerAtMs());
            boolean before = i % 2 == 0;
            assertEquals((before ? AlarmBefore.class : Alarm.class).getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            // One-shot alarms report an interval of 0, and shift alarms repeat every 15 minutes.
            assertEquals(before ? 0 : 15 * 60_000L, alarm.getIntervalMs());
        }

        // Each class's counter cancels only its own alarm for each shift, leaving the other two.
        new AlarmBefore().cancelAllAlarmGPS(context);
        assertEquals(2, alarms.getScheduledAlarms().size());
        new Alarm().cancelAllAlarmGPS(context);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theShiftAlarmSendsThePositionWhileTheShiftIsOnAndNothingAfter() throws Exception {
        locate(LocationManager.GPS_PROVIDER, 40.4168, -3.7038);
        // A shift from 0000 to 2359 today, so the fired alarm finds it on.
        db.insertHorario(new Horarios(1, "0000", "2359", "", "", day(0), 7, 31));

        alarms.fireAlarm(alarmOf(Alarm.class));
        // Runs the queued send so the back office's records can be read.
        Page.settle();

        List<String> sent = kept("SetSeguimientoByUsuarioWithLogin");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("\"Precision\":8.0,") && sent.get(0).contains(
                "\"Latitud\":\"40.4168\",\"Longitud\":\"-3.7038\",\"CodUsuario\":1,\"CodCampanya\":7,\"Tipo\":\"D\",\"Fuente\":\"gps\""));

        // Clears today's alarm; yesterday's schedule arms nothing when inserted, so its shift
        // alarm is set by hand.
        new Alarm().cancelAllAlarmGPS(context);
        db.insertHorario(new Horarios(1, "0000", "2359", "", "", day(-1), 8, 31));
        new Alarm().SetAlarmGPS(context, day(-1), "0000", "2359");
        alarms.fireAlarm(alarmOf(Alarm.class));
        Page.settle();
        assertEquals("the shift is over", 1, kept("SetSeguimientoByUsuarioWithLogin").size());
    }

    @Test
    public void theAlarmBeforeSendsOnePointAndOneTheServerRefusesIsKept() throws Exception {
        locate(LocationManager.GPS_PROVIDER, 40.4168, -3.7038);
        db.insertHorario(new Horarios(1, "0900", "1400", "", "", day(1), 7, 31));

        alarms.fireAlarm(alarmOf(AlarmBefore.class));
        Page.settle();
        assertTrue(kept("SetSeguimientoByUsuarioWithLogin").get(0).contains("\"Tipo\":\"A\""));
        // A point that the back office accepts is not kept in SEGUIMIENTO.
        assertEquals(0, count("SEGUIMIENTO"));

        Files.delete(data.resolve("usuarios.json"));
        new AlarmBefore().SetAlarmGPS(context, day(1), "0900");
        alarms.fireAlarm(alarmOf(AlarmBefore.class));
        Page.settle();
        // The refused point is kept locally, with its tipo A.
        assertEquals("A", db.getListadoSeguimiento().get(0).getTipo());
    }
}
